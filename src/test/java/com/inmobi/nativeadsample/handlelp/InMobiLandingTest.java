package com.inmobi.nativeadsample.handlelp;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.video.MediaDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

/** InMobi's ads in the article reader, and their landing pages: the browser and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaDevice.Player.class, MediaDevice.Screen.class})
public class InMobiLandingTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private Intent landing(String path) {
        return new Intent().putExtra("url", standIn.server.getBaseUrl() + path);
    }

    @Test
    public void theReaderEndsWithAnInMobiPageWhereNoInHouseAdRuns() throws Exception {
        loadContent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewArticleStreamSetActivity.class)
                .putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, MlnUri.create("20", "201", "hs-1"))
                .putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, "hs-1");
        ViewArticleStreamSetActivity reader = Robolectric.buildActivity(ViewArticleStreamSetActivity.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.articlePager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        View ad = reader.getFragmentManager().findFragmentByTag("interstitial").getView();
        assertTrue(((TextView) ad.findViewById(R.id.headerImageTitle)).getText().toString().startsWith("InMobi"));
        ad.performClick();
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertTrue(opened.getStringExtra("url").startsWith(standIn.server.getBaseUrl() + "/inmobi/"));
        String screen = opened.getComponent().getClassName();
        assertTrue(screen, screen.equals(BrowserActivity.class.getName()) || screen.equals(VideoActivity.class.getName()));
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theBrowserShowsTheLandingPageUntilItIsClosed() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, landing("/inmobi/landing.html")).setup().get();
        WebView page = (WebView) ((ViewGroup) content(browser)).getChildAt(0);
        assertEquals(standIn.server.getBaseUrl() + "/inmobi/landing.html", shadowOf(page).getLastLoadedUrl());
        ArrayList<View> close = new ArrayList<>();
        content(browser).findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        long now = SystemClock.uptimeMillis();
        close.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(browser.isFinishing());
        close.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theVideoPlaysUntilItEnds() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaDevice::read);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, landing("/inmobi/video.mp4")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((VideoView) content(player)).isPlaying());
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(player.isFinishing());
    }
}
