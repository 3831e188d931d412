/*
 * A minimal concrete player without closed captions: init points the VideoView's prepared,
 * completion and error events at the base class handlers, removes the built-in media controller
 * and marks the player attached.
 */
package com.obdaro.android.mln.video.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.obdaro.android.mln.video.VideoControl;

public class DefaultVideoPlayer extends BaseVideoPlayer implements VideoControlView.VideoControlCallback {

    private static final String TAG = DefaultVideoPlayer.class.getSimpleName();


    public DefaultVideoPlayer(Context context, ViewGroup rootView, VideoControl controls) {
        super(context, rootView, controls);
    }


    @Override
    protected void init() {
        currentPosition = 0;
        // With the built-in controller removed, play and pause come from the supplied VideoControl
        // through onActionPressed.
        mVideoView.setMediaController(null);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.requestFocus();
        isAttached = true;
    }


    @Override
    public boolean supportsClosedCaptioning() {
        return false;
    }


    @Override
    public void onClosedCaptionPressed() {
        // Any press that reaches here throws; supportsClosedCaptioning reports false.
        throw new RuntimeException("Closed Captioning Not supported!");
    }


    @Override
    protected String tag() {
        return TAG;
    }

}
