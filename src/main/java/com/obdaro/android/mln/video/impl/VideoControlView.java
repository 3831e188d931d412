/*
 * Draws video playback controls: a top bar and a bottom bar that slide in and out, a seek bar,
 * elapsed and remaining time, action, share, close and caption buttons, and a caption text view.
 * Button presses and user seeks go out to every registered VideoControlCallback. A Handler on the
 * view turns SHOW and FADE_OUT messages into show() and hide(). The same Handler re-posts an
 * UpdateRunnable every second to refresh the time labels and seek bar from the current
 * ProgressInfo supplier. setProgressSource swaps that supplier both in the view and in the
 * runnable.
 */
package com.obdaro.android.mln.video.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.ProgressInfo;
import com.obdaro.android.mln.video.VideoControl;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoControlView extends FrameLayout implements VideoControl {

    public static final String TAG = VideoControlView.class.getSimpleName();

    /**
     * Message codes for VideoControlHandler: FADE_OUT leads to hide(), SHOW leads to show().
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW = 2;

    /**
     * The seek bar runs from 0 to 100, so one step is one percent of the duration and positions
     * round down to whole percents.
     */
    private static final int MAX_DURATION_SEEK = 100;
    private ViewGroup topBarLayout = null;
    private ViewGroup bottomBarLayout = null;

    private TextView videoTitle = null;
    private ImageView actionButton = null;
    private TextView videoElapsedTime = null;
    private TextView videoRemainingTime = null;
    private SeekBar seekBar = null;
    private ImageView closedCaptionButton = null;
    private ImageView shareButton = null;
    private ImageView closeButton = null;
    private TextView closedCaptionView;
    /**
     * Copy-on-write: add and remove build a new list, so a loop already walking the old list is
     * never changed under it.
     */
    private List<VideoControlCallback> mCallbacks = ImmutableList.of();

    private Animation mSlideInBotAni = null;
    private Animation mSlideOutBotAni = null;
    private Animation mSlideInTopAni = null;
    private Animation mSlideOutTopAni = null;

    private String mTitle;

    private boolean mForceEnableCaptions = false;

    private VideoControlHandler mHandler;
    /**
     * Passed as-is to onActionPressed; it holds "None" until updateActionButton sets a name.
     */
    private String mActiveAction = "None";
    private UpdateRunnable mUpdateRunnable;
    /**
     * Starts as a supplier of ProgressInfo.NULL_INSTANCE. Field initializers run before the
     * constructor bodies, so each UpdateRunnable built in a constructor gets this default.
     */
    private Supplier<ProgressInfo> timingInformationSupplier = Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE);


    public VideoControlView(Context context) {
        super(context);
        mHandler = new VideoControlHandler(this);
        mUpdateRunnable = new UpdateRunnable(this, timingInformationSupplier);
        init(context);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new VideoControlHandler(this);
        mUpdateRunnable = new UpdateRunnable(this, timingInformationSupplier);
        init(context);
    }

    public VideoControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new VideoControlHandler(this);
        mUpdateRunnable = new UpdateRunnable(this, timingInformationSupplier);
        init(context);
    }

    /**
     * Adding the same callback twice keeps both entries, so it is then notified twice for each
     * event.
     */
    public void addCallback(VideoControlCallback callback) {
        mCallbacks = ImmutableList.<VideoControlCallback>builder()
                .addAll(mCallbacks)
                .add(callback)
                .build();
    }

    /**
     * Matches by identity, not equals, and drops every entry that is that instance.
     */
    public void removeCallback(VideoControlCallback callback) {
        ImmutableList.Builder<VideoControlCallback> builder = ImmutableList.builder();
        for (VideoControlCallback cb : mCallbacks) {
            if (cb != callback) {
                builder.add(cb);
            }
        }
        mCallbacks = builder.build();
    }

    /**
     * Inflates the layout into this view, then looks up the child views and builds four 250 ms
     * slide animations. It wires each control to fan out to the callbacks and finally starts the
     * once-a-second progress loop. Each constructor calls it once, so each view runs one loop.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.video_controls_layout, this, true);

        bottomBarLayout = (ViewGroup) findViewById(R.id.bottomBarLayout);
        topBarLayout = (ViewGroup) findViewById(R.id.topBarLayout);
        closedCaptionView = (TextView) findViewById(R.id.closedCaptionView);

        CcTextViewFormatter ccFormatter = CcTextViewFormatter.getFormatter();
        ccFormatter.formatTextView(closedCaptionView);

        videoTitle = (TextView) findViewById(R.id.videoTitle);
        actionButton = (ImageView) findViewById(R.id.actionButton);
        videoElapsedTime = (TextView) findViewById(R.id.videoElapsedTime);
        videoRemainingTime = (TextView) findViewById(R.id.videoRemainingTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        closedCaptionButton = (ImageView) findViewById(R.id.closedCaptionButton);
        shareButton = (ImageView) findViewById(R.id.shareVidButton);
        closeButton = (ImageView) findViewById(R.id.closeButton);

        // Slides the bottom bar from one own-height below its place (Y 1.0) up to rest (Y 0.0);
        // the slide-out runs the reverse.
        mSlideInBotAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        mSlideInBotAni.setDuration(250);

        mSlideOutBotAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);

        mSlideOutBotAni.setDuration(250);

        // The top bar moves by -1.0 of its height instead, so it enters and leaves through the top
        // edge.
        mSlideInTopAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mSlideInTopAni.setDuration(250);


        mSlideOutTopAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mSlideOutTopAni.setDuration(250);

        seekBar.setMax(MAX_DURATION_SEEK);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                if (fromUser) {
                    // Translate the seek bar position into a playback position in ms
                    for (VideoControlCallback cb : mCallbacks) {
                        ProgressInfo info = timingInformationSupplier.get();
                        int fullDuration = info.getDurationMs();
                        // The supplier is read again for each callback. Example: progress 25 with
                        // a 200000 ms duration gives 0.25 * 200000 = 50000 ms.
                        int pos = (int) (((float) progress / MAX_DURATION_SEEK) * fullDuration);

                        cb.onSeekTo(pos);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar view) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar view) {

            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Action pressed");
                for (VideoControlCallback cb : mCallbacks) {
                    cb.onActionPressed(mActiveAction);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Share pressed");
                for (VideoControlCallback cb : mCallbacks) {
                    cb.onSharePressed();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close pressed");
                for (VideoControlCallback cb : mCallbacks) {
                    cb.onClosePressed();
                }
            }
        });

        closedCaptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close captioning pressed");
                for (VideoControlCallback cb : mCallbacks) {
                    cb.onClosedCaptionPressed();
                }
            }
        });

        // A tap on the view clears any pending fade, shows the bars at once, and queues a fade
        // 3000 ms later. Repeated taps keep pushing the hide back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendEmptyMessage(SHOW);
                mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
            }
        });

        //Once everything is initialized, start the progress updates
        mHandler.post(mUpdateRunnable);
    }

    @Override
    public void show() {
        showBar(bottomBarLayout, mSlideInBotAni);
        showBar(topBarLayout, mSlideInTopAni);
        moveCaptionTextUp();
    }

    /**
     * Only a GONE bar animates in. Its visibility flips only when the animation ends, so a second
     * call while it slides still sees GONE and restarts the animation.
     */
    private void showBar(ViewGroup bar, Animation animation) {
        if (bar != null && bar.getVisibility() == View.GONE) {
            animateBar(bar, animation, VISIBLE);
        }
    }

    @Override
    public void disablePlaybackControls() {
        actionButton.setEnabled(false);
        shareButton.setEnabled(false);
        seekBar.setEnabled(false);
        closedCaptionButton.setEnabled(false);
    }

    @Override
    public void enablePlaybackControls() {
        actionButton.setEnabled(true);
        shareButton.setEnabled(true);
        seekBar.setEnabled(true);
        closedCaptionButton.setEnabled(true);
    }

    @Override
    public void hide() {
        hideBar(bottomBarLayout, mSlideOutBotAni);
        hideBar(topBarLayout, mSlideOutTopAni);
        moveCaptionTextDown();
    }

    /**
     * Only a VISIBLE bar slides out. It stays VISIBLE until the animation ends and then becomes
     * GONE.
     */
    private void hideBar(ViewGroup bar, Animation animation) {
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            animateBar(bar, animation, GONE);
        }
    }

    /**
     * Fades the caption button out over 500 ms and sets it GONE only at the end, so it stays
     * visible for the whole fade.
     */
    private void hideClosedCaptionButton() {
        Animation animation = new AlphaAnimation(1f, 0);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closedCaptionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        closedCaptionButton.startAnimation(animation);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The offset is the caption margin with bars minus the margin without bars. If those were 48px
     * and 16px, the caption would move 32px down while the bars are hidden.
     */
    private void moveCaptionTextDown() {

        float translateDown = getResources().getDimension(R.dimen.cc_text_margin_bottom_w_bar) - getResources().getDimension(R.dimen.cc_text_margin_bottom_wo_bar);

        closedCaptionView.animate().translationY(translateDown).setDuration(250);
    }

    /**
     * Translation 0 puts the caption back at its layout position, above the bottom bar.
     */
    private void moveCaptionTextUp() {
        closedCaptionView.animate().translationY(0).setDuration(250);
    }

    private void clearClosedCaptioning() {
        closedCaptionView.setText("");
        closedCaptionView.setVisibility(View.GONE);
    }


    /**
     * Sets the button VISIBLE as the fade-in starts, so the fade from 0 to full alpha can be seen.
     */
    private void showClosedCaptionButton() {
        Animation animation = new AlphaAnimation(0, 1f);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                closedCaptionButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        closedCaptionButton.startAnimation(animation);
    }

    /**
     * Each call installs a new listener on the given Animation, replacing the last one. The bar's
     * final visibility is set when this run ends.
     */
    private void animateBar(final ViewGroup bar, Animation animation, final int endVisibility) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bar.setVisibility(endVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bar.startAnimation(animation);
    }

    /**
     * Holds the controller weakly, so queued messages do not keep the view reachable. If it has
     * been collected, messages are dropped.
     */
    private static class VideoControlHandler extends Handler {

        WeakReference<VideoControl> wController = null;

        public VideoControlHandler(VideoControl controller) {
            wController = new WeakReference<VideoControl>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_OUT) {
                // When several fades are queued, the first to run removes the rest, so hide() runs
                // once.
                removeMessages(FADE_OUT);
                VideoControl controller = wController.get();
                if (controller != null) {
                    controller.hide();
                }
            } else if (msg.what == SHOW) {
                removeMessages(SHOW);
                VideoControl controller = wController.get();
                if (controller != null) {
                    controller.show();
                }
            }
        }
    }

    /**
     * Each call queues a fade 5000 ms later and leaves any earlier fades queued. A null or empty
     * name hides the button and leaves its image unchanged.
     */
    @Override
    public void updateActionButton(int imageRes, String actionName) {
        mActiveAction = actionName;
        mHandler.sendEmptyMessageDelayed(FADE_OUT, 5000);
        if (Strings.isNullOrEmpty(actionName)) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setImageResource(imageRes);
        }
    }

    @Override
    public void updateShareButton(boolean visible) {
        shareButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The image is set before the fade, so a button fading in already shows the new icon.
     */
    @Override
    public void updateClosedCaptionButton(boolean enable, int imageRes) {
        closedCaptionButton.setImageResource(imageRes);
        if (enable) {
            showClosedCaptionButton();
        } else {
            hideClosedCaptionButton();
        }
    }

    /**
     * Makes the caption view visible again after clearClosedCaptionText set it GONE.
     */
    @Override
    public void updateClosedCaptionText(String text) {
        closedCaptionView.setText(text);
        closedCaptionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearClosedCaptionText() {
        clearClosedCaptioning();
    }

    @Override
    public void updateTitle(String title) {
        // Kept so getTitle returns the last title set, which the TextView alone would not give
        // back as a String.
        mTitle = title;
        this.videoTitle.setText(title);
    }

    @Override
    public void setProgressSource(Supplier<ProgressInfo> progressSupplier) {
        // A null supplier falls back to one of ProgressInfo.NULL_INSTANCE. The runnable keeps its
        // own reference taken at construction, so it has to be updated here too or it would go on
        // reading the old source.
        this.timingInformationSupplier = MoreObjects.firstNonNull(progressSupplier, Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE));
        this.mUpdateRunnable.updateTimingSuppliers(progressSupplier);
    }

    /**
     * Float division keeps fractions. Example: position 30000 ms of 120000 ms gives 0.25 * 100 =
     * 25. With a zero duration the quotient is NaN or Infinity, which casts to 0 or
     * Integer.MAX_VALUE.
     */
    private static void updateProgress(VideoControlView controller, ProgressInfo info) {
        controller.updateProgress(info.getPositionDisplayable(), info.getRemainingTimeDisplayable());
        int seekPos = (int) (((float) info.getPositionMs() / info.getDurationMs()) * MAX_DURATION_SEEK);
        controller.seekBar.setProgress(seekPos);
    }

    private void updateProgress(String elapsedText, String remainingTime) {
        videoElapsedTime.setText(elapsedText);
        videoRemainingTime.setText(remainingTime);
    }

    /**
     * The progress loop. Each run reads the supplier, updates the labels and seek bar, and posts
     * itself again 1000 ms later on the view's Handler.
     */
    private static class UpdateRunnable implements Runnable {
        WeakReference<VideoControlView> wController;
        Supplier<ProgressInfo> mProgressInfoSupplier;


        public UpdateRunnable(VideoControlView videoControlView, Supplier<ProgressInfo> timingInformationSupplier) {
            wController = new WeakReference<VideoControlView>(videoControlView);
            this.mProgressInfoSupplier = timingInformationSupplier;
        }

        /**
         * Applies the same null fallback as setProgressSource, since that method passes the raw
         * argument here.
         */
        public void updateTimingSuppliers(Supplier<ProgressInfo> progressSupplier) {
            this.mProgressInfoSupplier = MoreObjects.firstNonNull(progressSupplier, Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE));
        }

        @Override
        public void run() {
            VideoControlView controller = wController.get();
            // Once the view is collected, the runnable is not posted again, and the loop ends.
            if (controller != null) {
                ProgressInfo info = mProgressInfoSupplier.get();
                updateProgress(controller, info);
                controller.mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Receives user actions from the controls. onSeekTo gets a position in milliseconds worked out
     * from the seek bar percentage and the current duration.
     */
    public interface VideoControlCallback {
        void onActionPressed(String actionName);

        void onClosePressed();

        void onSeekTo(int position);

        void onClosedCaptionPressed();

        void onSharePressed();
    }

}
