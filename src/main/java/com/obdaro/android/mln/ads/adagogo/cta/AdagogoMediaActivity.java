/*
 * Full-screen activity that plays one video from the URL given in EXTRA_DIRECT_URL. onCreate
 * creates a player through VideoPlayerFactory, places it in the layout, registers itself as the
 * player's callback and then passes it the URL. The player then drives the screen through
 * callbacks: onReady starts playback once and hides the spinner, onError shows the error stub, and
 * completion or a close request finishes the activity. The autoPlay flag survives recreation
 * through the saved state, so a recreated activity does not auto-start again.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.ExpirableActivity;
import com.obdaro.android.mln.video.VideoPlayer;
import com.obdaro.android.mln.video.VideoPlayerFactory;
import com.obdaro.android.mln.video.impl.BaseVideoPlayer;
import com.obdaro.android.mln.video.impl.VideoControlView;
import com.google.common.base.Strings;

public class AdagogoMediaActivity extends ExpirableActivity implements VideoPlayer.PlayerCallback {

    public static final String EXTRA_DIRECT_URL = AdagogoMediaActivity.class.getName()+":EXTRA_DIRECT_URL";
    public static final String EXTRA_ARTICLE_ID = AdagogoMediaActivity.class.getName()+":EXTRA_ARTICLE_ID";
    public static final String EXTRA_ITEM_POSITION = AdagogoMediaActivity.class.getName()+":EXTRA_ITEM_POSITION";
    public static final String EXTRA_ITEM_CLASS = AdagogoMediaActivity.class.getName()+":EXTRA_ITEM_CLASS";

    private static final String SS_AUTO_PLAY = AdagogoMediaActivity.class.getName()+":SS_AUTO_PLAY";

    /**
     * True until the first onReady starts playback, then false for good. It is saved and restored
     * so that later onReady calls never start playback by themselves.
     */
    private boolean autoPlay;

    private VideoView videoView = null;
    private BaseVideoPlayer mBaseVideoPlayer = null;
    private String mDirectUrl = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.video_layout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        videoView = (VideoView) findViewById(R.id.videoView);
        VideoControlView controlView = (VideoControlView) findViewById(R.id.videoControls);
        mBaseVideoPlayer = VideoPlayerFactory.createPlayer(this, videoLayout, controlView);

        videoLayout.addView(mBaseVideoPlayer);

        // The callback is registered before setVideoPath, so ready and error events from loading
        // this URL reach the activity.
        mBaseVideoPlayer.addPlayerCallback(this);

        Intent sourceIntent = getIntent();
        if ( sourceIntent == null ) {
            finish();
        } else {
            mDirectUrl = sourceIntent.getStringExtra(EXTRA_DIRECT_URL);
            // A missing or empty URL shows the error view instead of giving the player a path.
            if ( Strings.isNullOrEmpty(mDirectUrl) ) {
                showErrorView();
            } else {
                mBaseVideoPlayer.setVideoPath(mDirectUrl);
            }
        }

        if ( savedInstanceState != null ) {
            // Falls back to true when the saved state lacks the key.
            autoPlay = savedInstanceState.getBoolean(SS_AUTO_PLAY, true);
        } else {
            autoPlay = true;
        }
    }

    @Override
    public void onError() {
        showErrorView();
    }

    @Override
    public void onCompleted() {
        finish();
    }

    @Override
    public void onReady(String url) {
        // On the first onReady, autoPlay is true, so play() runs and the flag is cleared. After
        // the screen is recreated the flag is restored as false, so onReady only hides the
        // spinner.
        if(autoPlay) {
            autoPlay = false;
            mBaseVideoPlayer.play();
        }
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoCloseRequested() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onReady is the only place that hides the spinner again, so it stays visible after
        // resuming until the player next reports ready.
        if ( !isExpiring() ) {
            setProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    public void onShareRequested() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SS_AUTO_PLAY, autoPlay);
    }

    /**
     * Hides both the video view and the player and inflates the error stub. After inflation the
     * stub is replaced in the view tree, so a repeat call finds no stub and only re-hides the
     * views.
     */
    private void showErrorView() {
        videoView.setVisibility(View.GONE);
        mBaseVideoPlayer.setVisibility(View.GONE);
        ViewStub errorLayout = (ViewStub) findViewById(R.id.errorLayoutStub);
        if(errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

}
