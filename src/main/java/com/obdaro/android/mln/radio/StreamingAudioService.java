/*
 * onStartCommand acts on the intent's action. ACTION_START replaces the list and plays from an
 * index, ACTION_TOGGLE pauses or resumes the current player, and any other action, or none, stops
 * the service. play releases the old player and prepares the next one asynchronously, and
 * onPrepared starts it. Completion and errors both move on to the next index, and running past the
 * end stops the service, whose onDestroy posts an empty state. Every setState replaces mState
 * before posting it, so produceState always hands the latest state to subscribers that register
 * later.
 */
package com.obdaro.android.mln.radio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of audio entries one after the other with a MediaPlayer. Each change of what plays
 * is posted on the services bus as a State, which the running service also produces for screens
 * that come later.
 */
public class StreamingAudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = StreamingAudioService.class.getSimpleName();

    public static final String ACTION_START = "com.obdaro.android.mln.radio.ACTION_START";
    public static final String ACTION_TOGGLE = "com.obdaro.android.mln.radio.ACTION_TOGGLE";
    public static final String ACTION_STOP = "com.obdaro.android.mln.radio.ACTION_STOP";
    /**
     * The value must be a Serializable List of PlayableAudioEntry.
     */
    public static final String EXTRA_PLAYABLES = "EXTRA_PLAYABLES";
    public static final String EXTRA_PLAY_INDEX = "EXTRA_PLAY_INDEX";

    /**
     * What plays: the entry, or null when nothing does, and whether it is playing or paused.
     */
    public static class State {
        private final PlayableAudioEntry mEntry;
        private final boolean mPlaying;

        /**
         * The constructor is package-private, so only this package makes states; the dashboard
         * makes empty ones.
         */
        State(PlayableAudioEntry entry, boolean playing) {
            mEntry = entry;
            mPlaying = playing;
        }

        public PlayableAudioEntry getEntry() {
            return mEntry;
        }

        public boolean isPlaying() {
            return mPlaying;
        }
    }

    private State mState = new State(null, false);
    private MediaPlayer mPlayer;
    /**
     * Becomes null when a start intent lacks EXTRA_PLAYABLES; play checks for that.
     */
    private List<PlayableAudioEntry> mPlayables = new ArrayList<>();
    /**
     * The index in mPlayables of the entry mPlayer belongs to, read by the player callbacks.
     */
    private int mIndex;

    private Bus getServicesBus() {
        return ((MobileLocalNews) getApplication()).getServicesBus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering makes produceState available to subscribers; onDestroy unregisters.
        getServicesBus().register(this);
    }

    @Produce
    public State produceState() {
        return mState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            mPlayables = (List<PlayableAudioEntry>) intent.getSerializableExtra(EXTRA_PLAYABLES);
            // A negative index is clamped to 0; an index past the end makes play stop the service.
            play(Math.max(0, intent.getIntExtra(EXTRA_PLAY_INDEX, 0)));
        } else if (ACTION_TOGGLE.equals(action) && mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            // Reads isPlaying after the switch, so the posted state matches the player.
            setState(mState.getEntry(), mPlayer.isPlaying());
        } else {
            stopSelf();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    private void play(int index) {
        // Releasing first keeps at most one MediaPlayer alive.
        release();
        // With 3 entries, finishing index 2 calls play(3), which stops the service, and onDestroy
        // then posts the empty state.
        if (mPlayables == null || index >= mPlayables.size()) {
            stopSelf();
            return;
        }
        mIndex = index;
        PlayableAudioEntry entry = mPlayables.get(index);
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(entry.getUrl());
            mPlayer.prepareAsync();
            // While it prepares, the entry is shown as not playing.
            setState(entry, false);
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + entry, e);
            // Each failure moves one index forward, so the recursion ends by the end of the list.
            play(index + 1);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(mPlayables.get(mIndex), true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play(mIndex + 1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "Playback error " + what + " in " + mPlayables.get(mIndex));
        play(mIndex + 1);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and skip a second entry.
        return true;
    }

    @Override
    public void onDestroy() {
        release();
        // A null entry tells the dashboard to hide.
        setState(null, false);
        // Unregisters only after posting the final state.
        getServicesBus().unregister(this);
        super.onDestroy();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setState(PlayableAudioEntry entry, boolean playing) {
        mState = new State(entry, playing);
        getServicesBus().post(mState);
    }
}
