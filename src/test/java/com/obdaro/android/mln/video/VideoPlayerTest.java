/*
 * Plays the clip served by the rule's server in AdagogoMediaActivity under the MediaDevice player
 * and screen shadows, opened by tapping the first row of a category stream. Time moves only by
 * idling the main looper for set durations, so positions, the control bar's labels, caption cues
 * and the end of playback all follow from those steps. The tests cover play and pause, caption
 * toggling, finishing at the end, restoring the position across recreation, and the control bar's
 * formatting from a fixed progress source.
 */
package com.obdaro.android.mln.video;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.openCategory;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.ads.adagogo.cta.AdagogoMediaActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.video.impl.VideoControlView;
import com.google.common.base.Suppliers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The video player through AdagogoMediaActivity, playing the stand-in server's clip on MediaDevice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Player.class, MediaDevice.Screen.class})
public class VideoPlayerTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() {
        // Installed before every test so the shadow player gets its duration, tracks and cues by
        // reading the file at the URL.
        ShadowMediaPlayer.setMediaInfoProvider(MediaDevice::read);
    }

    private static void idle(int ms) {
        // Runs the main-looper tasks due within ms, advancing the clock that the player's position
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(AdagogoMediaActivity player, int id) {
        TextView view = player.findViewById(id);
        // A hidden label reads as an empty string, so turned-off captions can be compared as text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static int image(AdagogoMediaActivity player, int id) {
        // The resource ID the drawable was created from, compared with drawable constants to tell
        // play from pause and captions on from off.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The player of the video article in Sports / Highlights, opened from the category screen. */
    private ActivityController<AdagogoMediaActivity> openVideoArticle() throws Exception {
        loadContent();
        // The stream must have rows before the first one is clicked; the click should start the
        // player with the clip URL and article ID checked below.
        ListView stream = openCategory(MlnUri.create("20", "202")).get().findViewById(R.id.articleStream);
        settle(() -> stream.getCount() > 0);
        stream.performItemClick(stream.getChildAt(0), 0, 0);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(standIn.server.getBaseUrl() + "/content/media/clip.mp4", video.getStringExtra(AdagogoMediaActivity.EXTRA_DIRECT_URL));
        assertEquals("hl-1", video.getStringExtra(AdagogoMediaActivity.EXTRA_ARTICLE_ID));
        // setup runs the activity through create, start and resume, so playback begins without
        // further calls.
        return Robolectric.buildActivity(AdagogoMediaActivity.class, video).setup();
    }

    @Test
    public void aVideoPlaysWithItsControlsAndCaptionsUntilItEnds() throws Exception {
        AdagogoMediaActivity player = openVideoArticle().get();
        VideoView video = player.findViewById(R.id.videoView);
        // Labels show minutes:seconds, the remaining time with a leading minus.
        idle(2100);
        assertTrue(video.isPlaying());
        assertEquals("0:01", text(player, R.id.videoElapsedTime));
        assertEquals("-0:10", text(player, R.id.videoRemainingTime));

        // One click pauses and shows the play icon; the next resumes at once and shows pause.
        player.findViewById(R.id.actionButton).performClick();
        idle(2000);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.vid_play, image(player, R.id.actionButton));
        player.findViewById(R.id.actionButton).performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.vid_pause, image(player, R.id.actionButton));

        // Turning captions on selects the text track, and the cue for the current position is
        // posted to the player's handler, so idle(0) runs it before the label is read.
        player.findViewById(R.id.closedCaptionButton).performClick();
        idle(0);
        assertEquals("Kickoff at Riverton Field", text(player, R.id.closedCaptionView));
        assertEquals(R.drawable.cc1, image(player, R.id.closedCaptionButton));
        // Four more seconds reach a later cue, delivered by the event scheduled at its offset.
        idle(4000);
        assertEquals("Tigers score in the final minute", text(player, R.id.closedCaptionView));
        // Turning captions off hides the label at once, without idling, and restores the plain
        // caption icon.
        player.findViewById(R.id.closedCaptionButton).performClick();
        assertEquals("", text(player, R.id.closedCaptionView));
        assertEquals(R.drawable.vid_cc, image(player, R.id.closedCaptionButton));

        assertFalse(player.isFinishing());
        // Six more seconds run past the clip's end, and the activity finishes itself.
        idle(6000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theSavedStateRestoresThePosition() throws Exception {
        ActivityController<AdagogoMediaActivity> controller = openVideoArticle();
        idle(4000);
        // The position is read just before recreate, which saves and restores the instance state.
        int saved = ((VideoView) controller.get().findViewById(R.id.videoView)).getCurrentPosition();
        controller.recreate();
        VideoView video = controller.get().findViewById(R.id.videoView);
        idle(100);
        // playing again from a second before where it was
        assertTrue(video.isPlaying());
        // The restored player must sit in the second before the saved position: at least saved
        // minus 1000 ms and strictly below saved.
        assertTrue(video.getCurrentPosition() + " of " + saved,
                video.getCurrentPosition() >= saved - 1000 && video.getCurrentPosition() < saved);
    }

    @Test
    public void theControlBarShowsTheProgressInfo() {
        VideoControlView controls = new VideoControlView(app);
        // 65000 ms of 200000 ms: elapsed 65 s shows 1:05, remaining 135 s shows -2:15.
        controls.setProgressSource(Suppliers.ofInstance(new ProgressInfo(65000, 200000)));
        // The labels refresh on the main looper, so idling a second lets the view read the source.
        idle(1000);
        assertEquals("1:05", ((TextView) controls.findViewById(R.id.videoElapsedTime)).getText().toString());
        assertEquals("-2:15", ((TextView) controls.findViewById(R.id.videoRemainingTime)).getText().toString());
        // a player that is not prepared has no duration
        controls.setProgressSource(Suppliers.ofInstance(new ProgressInfo(0, -1)));
        idle(1000);
        // With a duration of -1 the remaining label shows -0:00.
        assertEquals("-0:00", ((TextView) controls.findViewById(R.id.videoRemainingTime)).getText().toString());
    }
}
