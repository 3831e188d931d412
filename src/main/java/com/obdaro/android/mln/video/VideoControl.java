package com.obdaro.android.mln.video;

import com.google.common.base.Supplier;

/**
 * The control bars over a video: play/pause, progress, closed captions, title, share and close.
 */
public interface VideoControl {

    void show();

    void hide();

    void disablePlaybackControls();

    void enablePlaybackControls();

    /** The action button shows imageRes; actionName is what a press of it asks for. */
    void updateActionButton(int imageRes, String actionName);

    void updateShareButton(boolean visible);

    void updateClosedCaptionButton(boolean enable, int imageRes);

    void updateClosedCaptionText(String text);

    void clearClosedCaptionText();

    void updateTitle(String title);

    /** Where the bar reads the playback's position and duration, about once a second. */
    void setProgressSource(Supplier<ProgressInfo> progressSupplier);
}
