/*
 * Drives the image gallery through the real activities, after loading content from the rule's
 * server. One test opens the Photos category, taps its slideshow article, and runs the gallery
 * from the intent that tap produced. It checks the page count, the captions, the recorded events,
 * caption hiding on tap, and the position after a pause and resume. Another test shows that a
 * gallery for an article absent from the content finishes itself. The events list collects the
 * session's event names, and parts of it are cleared so that only later events are checked.
 */
package com.obdaro.android.mln.gallery;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.openCategory;
import static com.obdaro.android.mln.StandInServerRule.recordEventNames;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The gallery through the real activities, against the stand-in server's Photos / Gallery. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageGalleryActivityTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // Content is loaded before the recorder is attached, so each test starts with the same
        // content and an empty event list.
        loadContent();
        recordEventNames(MLNSession.getExistingInstance(app), events);
    }

    /** The page the pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String caption(ViewPager pager) {
        View footer = shown(pager).findViewById(R.id.footerLayout);
        // A hidden footer counts as no caption.
        return footer.getVisibility() != View.VISIBLE ? ""
                : ((TextView) footer.findViewById(R.id.descriptionContent)).getText().toString();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for a second runs any delayed work posted by the touch handling
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void aSlideshowArticleOpensItsImagesWithCaptions() throws Exception {
        ListView stream = openCategory(MlnUri.create("40")).get().findViewById(R.id.articleStream);
        settle(() -> stream.getCount() > 0);
        stream.performItemClick(stream.getChildAt(0), 0, 0);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The first stream item is the slideshow article gal-1, and it opens at image 0.
        assertEquals("gal-1", gallery.getStringExtra(ViewImageGalleryActivity.EXTRA_ARTICLE_ID));
        assertEquals(0, gallery.getIntExtra(ViewImageGalleryActivity.EXTRA_ITEM_POSITION, -1));
        // Clearing here leaves only the gallery's own events to check.
        events.clear();

        ActivityController<ViewImageGalleryActivity> screen = Robolectric.buildActivity(ViewImageGalleryActivity.class, gallery).setup();
        ViewPager pager = screen.get().findViewById(R.id.galleryPager);
        settle(() -> pager.getAdapter() != null && pager.getChildCount() > 0 && events.contains("MediaOpenEvent"));
        assertEquals(3, pager.getAdapter().getCount());
        // The caption has two parts separated by a blank line.
        assertEquals("Red leaves\n\nMLN staff", caption(pager));
        assertEquals("ImageSlideshowViewEvent", events.get(0));

        pager.setCurrentItem(1, false);
        // Moving without smooth scroll and then settling runs the pending work, so the second
        // page's caption and event are in place.
        settle(() -> true);
        assertEquals("The lake\n\nMLN staff", caption(pager));
        assertEquals("MediaOpenEvent", events.get(events.size() - 1));
        // a tap on the photo hides the caption, another shows it again
        tap(shown(pager).findViewById(R.id.image));
        assertEquals("", caption(pager));
        tap(shown(pager).findViewById(R.id.image));
        assertEquals("The lake\n\nMLN staff", caption(pager));

        // Back in the gallery, the content arrives again: the pager stays at the image reached.
        events.clear();
        // Pause and resume makes the content arrive again, and the pager keeps image 1 and does
        // not reset.
        screen.pause().resume();
        settle(() -> events.contains("ImageSlideshowViewEvent"));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aGalleryForAnArticleNoLongerInTheContentEnds() throws Exception {
        // Gal-9 is not in the loaded content, so the gallery has nothing to show and finishes.
        Intent gallery = new Intent(app, ViewImageGalleryActivity.class)
                .putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, MlnUri.create("40", "401"))
                .putExtra(ViewImageGalleryActivity.EXTRA_ARTICLE_ID, "gal-9");
        ViewImageGalleryActivity activity = Robolectric.buildActivity(ViewImageGalleryActivity.class, gallery).setup().get();
        settle(activity::isFinishing);
    }
}
