/*
 * Wraps a VideoView taken from a supplied root view, forwards playback calls to it, and passes
 * MediaPlayer events and control-bar presses on to a list of PlayerCallback listeners. Subclasses
 * implement init(), which the constructor calls, to register listeners and set isAttached;
 * setVideoPath throws until that flag is set. onPrepared keeps a weak reference to the prepared
 * MediaPlayer for subclasses to use. Saving instance state records the position, the playing flag
 * and the URL, and restoring replays setVideoPath, seekTo and play in that order.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.VideoControl;
import com.obdaro.android.mln.video.VideoPlayer;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVideoPlayer extends FrameLayout implements VideoPlayer, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    VideoControlView.VideoControlCallback {


    /**
     * Looked up by R.id.videoView in the constructor's root view; most methods check it for null
     * and then do nothing or return 0.
     */
    protected VideoView mVideoView = null;
    protected VideoControl mControls;
    /**
     * Holds the MediaPlayer last passed to onPrepared and is empty until then, so every get() must
     * be checked for null.
     */
    protected WeakReference<MediaPlayer> wPlayer = new WeakReference<MediaPlayer>(null);
    /**
     * Set to true by the subclass init(); setVideoPath throws while it is false.
     */
    protected boolean isAttached = false;
    /**
     * URL last given to setVideoPath, used to skip reloading the same URL and handed to callbacks
     * in onReady.
     */
    protected String mUrl;
    /**
     * Position in milliseconds, filled in on save and on restore.
     */
    protected int currentPosition = 0;
    /**
     * Never changed in place: each add or remove builds a new list, so a loop over it is
     * unaffected if a callback adds or removes listeners during the loop.
     */
    protected List<PlayerCallback> callbacks = ImmutableList.of();


    /**
     * init() runs after mVideoView and mControls are set, but before any subclass field
     * initialisers or constructor body run.
     */
    public BaseVideoPlayer(Context context, ViewGroup rootView, VideoControl controls) {
        super(context);
        mVideoView = (VideoView) rootView.findViewById(R.id.videoView);
        mControls = controls;
        init();
    }


    /**
     * Must wire mVideoView's listeners and set isAttached; it cannot rely on the subclass's own
     * fields, which are not yet initialised.
     */
    protected abstract void init();

    @Override
    public String getVideoPath() {
        return mUrl;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        for (PlayerCallback callback : callbacks) {
            callback.onCompleted();
        }
    }


    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("MediaController", "Error what=" + what + " extra=" + extra);
        for (PlayerCallback callback : callbacks) {
            callback.onError();
        }
        return true;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are reported as unhandled; this listener is only registered on the player
        // once it is prepared.
        return false;
    }


    @Override
    public int getCurrentPosition() {
        return (mVideoView == null) ? 0 : mVideoView.getCurrentPosition();
    }


    @Override
    public void seekTo(int videoPosition) {
        if (mVideoView != null) {
            mVideoView.seekTo(videoPosition);
        }
    }


    @Override
    public int getDuration() {
        int result = 0;
        if (mVideoView != null) {
            result = mVideoView.getDuration();
        }
        return result;
    }


    @Override
    public void stopPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }


    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        // Duplicates are not filtered, so adding the same callback twice makes it receive each
        // event twice.
        callbacks = ImmutableList.<PlayerCallback>builder().addAll(callbacks).add(callback).build();
    }


    @Override
    public void removePlayerCallback(PlayerCallback callback) {
        ImmutableList.Builder<PlayerCallback> builder = ImmutableList.builder();
        for (PlayerCallback cb : callbacks) {
            // Matches by identity, not equals(), and drops every occurrence of the callback.
            if (callback != cb) {
                builder.add(cb);
            }
        }

        callbacks = builder.build();
    }


    @Override
    public boolean isPlaying() {
        return (mVideoView != null && mVideoView.isPlaying());
    }


    @SuppressLint("NewApi")
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Replaced on every prepare; the info listener goes on the player itself, since init only
        // registers listeners on the VideoView.
        wPlayer = new WeakReference<MediaPlayer>(mediaPlayer);
        mediaPlayer.setOnInfoListener(this);

        Log.d(tag(), "onPreparedCalled");

        // inform callbacks that the media is ready to play
        for (PlayerCallback cb : callbacks) {
            cb.onReady(mUrl);
        }

    }



    protected abstract String tag();


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States saved by other classes go straight to the superclass.
        if (!(state instanceof VideoPlayerSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            VideoPlayerSavedState ss = (VideoPlayerSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Restored even when there is no view, so getCurrentPosition and this field can then
            // disagree.
            currentPosition = ss.getLastPosition();
            String url = ss.getUrl();
            if (mVideoView != null) {
                // The URL is loaded before seeking and playing; setVideoPath throws if the player
                // was never attached.
                setVideoPath(url);
                seekTo(currentPosition);
                if (ss.wasPlaying()) {
                    play();
                }
            }
            // Logs mUrl, which changes only if the view branch above ran.
            Log.d(tag(), "onRestoreInstanceState pos:" +
                currentPosition + " url:" + mUrl);

        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        VideoPlayerSavedState ss = new VideoPlayerSavedState(superState);
        // Reads 0 when there is no view.
        currentPosition = getCurrentPosition();
        Log.d(tag(), "onSaveInstanceState pos:" + currentPosition);
        if (mVideoView != null) {
            boolean wasPlaying = mVideoView.isPlaying();
            if (wasPlaying) {
                // Saving stops playback; the wasPlaying flag lets restore start it again.
                mVideoView.pause();
            }
            // Backs off one second, clamped at zero: 4500 ms is saved as 3500, and 600 ms as 0.
            ss.setLastPosition(Math.max(0, currentPosition - 1000));
            ss.setWasPlaying(wasPlaying);
            ss.setUrl(mUrl);
        } else {
            ss.setLastPosition(0);
            ss.setWasPlaying(false);
        }
        return ss;

    }


    @Override
    public void pause() {

        Log.d(tag(), "pause called");

        // pause the video
        if (mVideoView != null) {
            // Callbacks below are told about the pause even when there is no view.
            mVideoView.pause();
        }

        // tell any callbacks that video was paused

        for (PlayerCallback cb : callbacks) {
            cb.onVideoPause();
        }

    }


    /**
     * No-op hooks here; JellyBeanVideoPlayer extends savePosition to drop its caption track.
     */
    @Override
    public void savePosition() {
        //Ignored by default
    }


    @Override
    public void restorePosition() {
        //Ignored by default
    }


    @Override
    public void disablePlaybackControls() {
        mControls.disablePlaybackControls();
    }


    @Override
    public void enablePlaybackControls() {
        mControls.enablePlaybackControls();
    }


    @Override
    public void setVideoPath(String url) {
        // Throws until init() has set isAttached.
        if (!isAttached) {
            throw new RuntimeException("Must attach player controller before loading url");
        }

        Log.d(tag(), "setPlayableUrl: " + url);

        // Objects.equal accepts nulls; passing the current URL again does not reset the video, and
        // mUrl is updated even when there is no view.
        if (!Objects.equal(url, mUrl)) {
            mUrl = url;
            if (mVideoView != null) {
                mVideoView.setVideoURI(Uri.parse(url));
            }
        }
    }


    @Override
    public void play() {

        // start playing video if mVideoView is not null
        if (mVideoView != null) {
            // onPlay reaches callbacks whether or not a view exists.
            mVideoView.start();
        }

        // signal callbacks that we're starting video
        for (PlayerCallback cb : callbacks) {
            cb.onPlay();
        }
    }


    // From VideoControlView.VideoControlCallback:
    @Override
    public void onActionPressed(String actionName) {
        // With no view the press is ignored and the button label stays as it was.
        if (mVideoView != null) {
            // The action name is the button's current label. Pressing "Play" switches the button
            // to Pause and starts playback. Any other label pauses.
            if ("Play".equals(actionName)) {
                mControls.updateActionButton(R.drawable.vid_pause, "Pause");
                play();
            } else {
                mControls.updateActionButton(R.drawable.vid_play, "Play");
                pause();
            }
        }
    }

    @Override
    public void onSharePressed() {
        for (PlayerCallback cb : callbacks) {
            cb.onShareRequested();
        }
    }

    @Override
    public void onClosePressed() {
        for (PlayerCallback cb : callbacks) {
            cb.onVideoCloseRequested();
        }
    }

    @Override
    public void onSeekTo(int pos) {
        // Ignored when there is no view.
        seekTo(pos);
    }

}
