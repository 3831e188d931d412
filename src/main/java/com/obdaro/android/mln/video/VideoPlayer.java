package com.obdaro.android.mln.video;

/**
 * A video player: it plays the video at a path, takes the control bar's actions and tells its
 * callbacks what the playback does.
 */
public interface VideoPlayer {

    String getVideoPath();

    void setVideoPath(String url);

    void play();

    void pause();

    boolean isPlaying();

    /**
     * Milliseconds, as ProgressInfo takes them; the duration may be below zero before the video is
     * prepared.
     */
    int getCurrentPosition();

    int getDuration();

    void seekTo(int videoPosition);

    void stopPlayback();

    void savePosition();

    void restorePosition();

    void disablePlaybackControls();

    void enablePlaybackControls();

    boolean supportsClosedCaptioning();

    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);

    /**
     * What a player tells the screen that shows it.
     */
    interface PlayerCallback {
        /** The video is prepared and can play. */
        void onReady(String url);

        void onPlay();

        void onVideoPause();

        /** The video played to its end. */
        void onCompleted();

        void onError();

        void onVideoCloseRequested();

        void onShareRequested();
    }
}
