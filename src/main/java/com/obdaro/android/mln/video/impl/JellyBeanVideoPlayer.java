/*
 * Adds closed captions to the base player. On prepare it reads the player's track info into
 * TrackInfoData and shows or hides the CC button. If captions are available, it either turns them
 * on, when the system captioning setting was on at construction (checked on KitKat and later), or
 * selects the track chosen earlier. Each CC press steps through the first up to three timed-text
 * tracks and then turns captions off. moveToCcTrack deselects the current track before selecting
 * the next, and enableClosedCaptioning installs a listener that pushes caption text to the control
 * bar.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.Toast;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.video.VideoControl;
import com.google.common.base.Strings;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class JellyBeanVideoPlayer extends BaseVideoPlayer implements VideoControlView.VideoControlCallback {
    private static final String TAG = JellyBeanVideoPlayer.class.getSimpleName();

    /**
     * Starts as a default instance so it is non-null before the first prepare; replaced on each
     * prepare.
     */
    private TrackInfoData trackInfoData = new TrackInfoData();
    /**
     * Index into the timed-text track list (0 to 2), or -1 when captions are off; savePosition
     * keeps it so the next prepare can reselect the track.
     */
    int mSelectedTrackIndex = -1;
    /**
     * Track currently selected on the player; null when captions are off or after savePosition.
     */
    TrackInfoData.PositionedTrackInfo mSelectedTrack = null;
    /**
     * One-shot flag, cleared on the first prepare that finds captions, so later prepares restore
     * the chosen track instead of stepping forward again.
     */
    boolean enableCcByDefault = false;


    public JellyBeanVideoPlayer(Context context, ViewGroup rootView, VideoControl controls) {
        super(context, rootView, controls);

        enableCcByDefault = shouldEnableCcByDefault(context);
        if (enableCcByDefault) {
            Log.d(TAG, "Settings specified enabling cc by default");
        } else {
            Log.d(TAG, "Settings did not enabling cc by default");
        }
    }


    /**
     * Takes the track's position in the media, not its list index; if the player reference is
     * empty, neither the button nor the player is touched.
     */
    private void disableClosedCaptioning(int timedTextTrack) {
        Log.d(TAG, "disableCC: " + timedTextTrack);
        MediaPlayer player = wPlayer.get();

        // reset the CC button icon and clear any caption text
        if (player != null) {
            mControls.updateClosedCaptionButton(true, R.drawable.vid_cc);
            mControls.clearClosedCaptionText();
            player.deselectTrack(timedTextTrack);
            player.setOnTimedTextListener(null);
        }
    }


    private void enableClosedCaptioning(int timedTextTrack, int selectedTimedTextTrackIndex) {
        Log.d(TAG, "enableCC: " + timedTextTrack);
        MediaPlayer player = wPlayer.get();

        // show the button as enabled with the icon of the selected track
        int newResource = R.drawable.vid_cc;
        // Maps list index to icon: 0 to cc1, 1 to cc2, 2 to cc3; any other index keeps vid_cc.
        switch (selectedTimedTextTrackIndex) {
            case 0:
                newResource = R.drawable.cc1;
                break;
            case 1:
                newResource = R.drawable.cc2;
                break;
            case 2:
                newResource = R.drawable.cc3;
                break;
        }

        // The button changes even if the player is gone, while track selection and the text
        // listener need it.
        mControls.updateClosedCaptionButton(true, newResource);
        if (player != null) {
            player.selectTrack(timedTextTrack);
            player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    // A null or empty caption clears the caption line instead of showing a blank.
                    if (text == null || Strings.isNullOrEmpty(text.getText())) {
                        mControls.clearClosedCaptionText();
                    } else {
                        mControls.updateClosedCaptionText(text.getText());
                    }
                }
            });
        }
    }


    @Override
    public boolean supportsClosedCaptioning() {
        return true;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean shouldEnableCcByDefault(Context context) {
        boolean shouldEnable = false;
        // CaptioningManager needs KitKat; on earlier versions captions stay off by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager ccMgr =
                    ((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE));
            shouldEnable = ccMgr.isEnabled();
        }
        return shouldEnable;
    }


    @Override
    protected void init() {
        currentPosition = 0;
        mVideoView.setMediaController(null);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.requestFocus();
        isAttached = true;
    }


    /*
     * Closed Captioning Stuff
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Calls super first so wPlayer holds this player before the caption code reads it.
        super.onPrepared(mediaPlayer);
        if (mediaPlayer != null) {
            prepareClosedCaptioning(mediaPlayer);
        }
    }


    private void prepareClosedCaptioning(MediaPlayer mediaPlayer) {

        if (mVideoView != null) {
            trackInfoData = new TrackInfoData(mediaPlayer.getTrackInfo());

            // check to see if the media has captioning info
            if (trackInfoData.isClosedCaptioningAvailable()) {
                mControls.updateClosedCaptionButton(true, 0);
                if (enableCcByDefault) {
                    // Cleared before the simulated press so it fires once; from index -1 that
                    // press selects track 0.
                    enableCcByDefault = false;
                    onClosedCaptionPressed();
                } else if (mSelectedTrackIndex >= 0) {
                    // After savePosition dropped the track, this selects the same list index
                    // again.
                    moveToCcTrack(mSelectedTrackIndex);
                }
            } else {
                mControls.updateClosedCaptionButton(false, 0);
            }
        }
    }


    @Override
    public void onClosedCaptionPressed() {
        if (trackInfoData.isClosedCaptioningAvailable()) {
            // Steps one track forward. For example, with two tracks: -1 to 0, 0 to 1, then 2,
            // which moveToCcTrack rejects, so captions turn off.
            int destinationTrack = mSelectedTrackIndex + 1;
            List<TrackInfoData.PositionedTrackInfo> infos = trackInfoData
                    .getPositionedTrackInfosForType(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // there is maximum of 3 tracks.  ensure that there is a track at the
            // destination
            if (destinationTrack > Math.min(infos.size(), 3)) {
                destinationTrack = -1; // disable CC
            }
            moveToCcTrack(destinationTrack, infos);
        }
    }


    /**
     * Does nothing when no caption tracks are available.
     */
    private void moveToCcTrack(int destTrack) {
        if (trackInfoData != null && trackInfoData.isClosedCaptioningAvailable()) {
            List<TrackInfoData.PositionedTrackInfo> infos = trackInfoData.getPositionedTrackInfosForType(
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            moveToCcTrack(destTrack, infos);
        }
    }


    private void moveToCcTrack(int destTrack, List<TrackInfoData.PositionedTrackInfo> info) {
        // The old track is deselected first, so only one track is ever active.
        if (mSelectedTrack != null) {
            disableClosedCaptioning(mSelectedTrack.getPositionInMedia());
        }

        // Logs the index from before this change.
        Log.d(TAG, "onCCPressed: " + mSelectedTrackIndex);

        // select the destination track if it exists, otherwise turn captions off
        if (destTrack >= 0 && destTrack < Math.min(info.size(), 3)) {
            mSelectedTrackIndex = destTrack;
            mSelectedTrack = info.get(destTrack);

            if (MobileLocalNews.isInTestMode()) {
                String text = "Track:" + mSelectedTrack.getPositionInMedia();
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
            // The media position selects the track on the player; the list index picks the icon.
            enableClosedCaptioning(mSelectedTrack.getPositionInMedia(), mSelectedTrackIndex);
        } else {
            mSelectedTrack = null;
            // Destinations out of range, including -1, leave captions off.
            mSelectedTrackIndex = -1;

            if (MobileLocalNews.isInTestMode()) {
                String text = "Disabled";
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected String tag() {
        return TAG;
    }


    @Override
    public void savePosition() {
        // The base version does nothing; the track is deselected here but mSelectedTrackIndex is
        // kept for the next prepare.
        super.savePosition();
        if (mSelectedTrack != null) {
            disableClosedCaptioning(mSelectedTrack.getPositionInMedia());
            mSelectedTrack = null;
        }
    }
}
