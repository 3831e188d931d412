package com.obdaro.android.mln.video;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.impl.BaseVideoPlayer;
import com.obdaro.android.mln.video.impl.DefaultVideoPlayer;
import com.obdaro.android.mln.video.impl.JellyBeanVideoPlayer;
import com.obdaro.android.mln.video.impl.VideoControlView;
import com.google.common.base.Supplier;

/**
 * Makes the player that the running system supports: with closed captions where MediaPlayer has
 * timed text tracks (Jelly Bean on), else without. The player plays the VideoView of rootView and
 * is joined to the control bar: it takes the bar's actions, and the bar shows its progress.
 */
public class VideoPlayerFactory {

    public static BaseVideoPlayer createPlayer(Context context, ViewGroup rootView, VideoControlView controls) {
        // The SDK level alone picks the implementation; both take the same root view and controls.
        final BaseVideoPlayer player = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? new JellyBeanVideoPlayer(context, rootView, controls)
                : new DefaultVideoPlayer(context, rootView, controls);
        // An id, so the framework saves and restores the player's state with its screen.
        player.setId(R.id.videoPlayer);
        // The bar sends its actions to the player, and the supplier below lets it read the
        // player's progress.
        controls.addCallback(player);
        controls.setProgressSource(new Supplier<ProgressInfo>() {
            @Override
            public ProgressInfo get() {
                // Read fresh on each call, so the bar follows seeks and a duration known only
                // after preparing; -1 becomes 0.
                return new ProgressInfo(player.getCurrentPosition(), player.getDuration());
            }
        });
        return player;
    }
}
