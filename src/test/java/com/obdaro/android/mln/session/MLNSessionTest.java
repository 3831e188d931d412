/*
 * Exercises sessions built with getNewInstance or getExistingInstance on the real application:
 * event counters, activity steps on the services bus, idle expiry against a hand-moved clock,
 * restoring a stored session, and what each analytics recorder logs once the rule's content is
 * loaded. The recorders write their calls to ShadowLog, so assertions count log lines by tag that
 * hold given substrings, resetting the log before each phase. Static state (the session instance,
 * the app ID) is set through reflection, and tests wait on the shared executor by shutting it
 * down, after which it takes no new tasks.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Intent;

import com.github.kevinsawicki.http.HttpRequest;
import com.obdaro.android.Constants;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.ArticleData;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.session.events.MLNEventFactory;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.paywall.PaywallServiceTest;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session through MLNSession as the app builds it, with the analytics stand-ins' logs as what
 * the services were asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MLNSessionTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    /**
     * A category with one subcategory parsed from JSON; the subcategory and article below come
     * from it and are shared by the tests.
     */
    private final Category category = DataUtils.gson().fromJson("{\"name\":\"News\",\"id\":\"1\","
            + "\"Subcategory\":[{\"name\":\"Local\",\"id\":\"11\",\"subcategory_type_id\":\"1\"}]}", Category.class);
    private final Subcategory subcategory = category.getSubcategories().get(0);
    /**
     * Only guid and title are set; the title reappears below as the event label and the state
     * name.
     */
    private final Article article = DataUtils.gson().fromJson("{\"guid\":\"g1\",\"title\":\"Storm\"}", ArticleData.class);
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Test
    public void startedSessionCountsArticlesCategoriesSubcategoriesAndBannerRotations() {
        MLNSession session = MLNSession.getNewInstance(app);
        MLNEventFactory events = session.getEventFactory();
        // Two views of the same article count twice, so the counter counts view events, not
        // distinct articles; the front page view recorded last moves none of the four counters.
        session.recordEvent(events.createArticleViewEvent(category, subcategory, article));
        session.recordEvent(events.createArticleViewEvent(category, subcategory, article));
        session.recordEvent(events.createCategoryOpenEvent(category));
        session.recordEvent(events.createSubcategoryViewEvent(category, subcategory));
        session.recordEvent(new BannerAdRotationEvent(0, "Adagogo", true));
        session.recordEvent(events.createFrontPageViewEvent());

        assertEquals(2, session.getArticlesViewed());
        assertEquals(1, session.getCategoriesVisited());
        assertEquals(1, session.getSubcategoriesVisited());
        assertEquals(1, session.getBannerAdRotations());
    }

    @Test
    public void activityStepsArePostedOnTheServicesBus() {
        final List<ActivityEvent> posted = new ArrayList<>();
        // An anonymous subscriber collects every ActivityEvent; the assertions rely on the post
        // being delivered before recordActivityResumed returns.
        app.getServicesBus().register(new Object() {
            @Subscribe
            public void on(ActivityEvent event) {
                posted.add(event);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MLNSession.getExistingInstance(app).recordActivityResumed(activity);

        assertEquals(1, posted.size());
        assertEquals(ActivityEvent.Action.RESUMED, posted.get(0).getAction());
        // The name is the activity's class name, here the plain framework Activity, built without
        // setup.
        assertEquals("android.app.Activity", posted.get(0).getActivityName());
    }

    @Test
    public void sessionExpiresAfterTenIdleMinutesNotAtTen() {
        MLNSession session = MLNSession.getNewInstance(app);
        // The clock's millis field is moved by hand, so expiry here is measured from the one
        // recorded event.
        PaywallServiceTest.TestClock clock = new PaywallServiceTest.TestClock();
        session.setClock(clock);
        session.recordEvent(session.getEventFactory().createFrontPageViewEvent());

        // At exactly 600000 ms idle the session is still live and one more millisecond expires it,
        // so the ten-minute limit is strict.
        clock.millis += 10 * 60 * 1000;
        assertFalse(session.isExpired());
        clock.millis += 1;
        assertTrue(session.isExpired());
    }

    @Test
    public void storedSessionIsReusedByGetExistingInstance() throws Exception {
        MLNSession first = MLNSession.getNewInstance(app);
        // queueStore writes on the shared executor; draining it finishes the write before the
        // static instance is cleared, so getExistingInstance has to read the stored copy.
        first.queueStore(app);
        drainSharedExecutor();
        setStatic(MLNSession.class, "sInstance", null);

        MLNSession restored = MLNSession.getExistingInstance(app);
        assertNotSame(first, restored);
        assertEquals(first.getSessionId(), restored.getSessionId());
        // Once restored the instance is cached, and a second call returns the same object.
        assertSame(restored, MLNSession.getExistingInstance(app));
    }

    @Test
    public void recordersAreAttachedFromTheStandInSettingsAndNoneWhileTheyAreMissing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Before content is loaded, only one recorder logs a start, and with a null key; the
        // others attach nothing.
        ShadowLog.reset();
        MLNSession.getNewInstance(app).recordActivityStarted(activity);
        assertEquals(0, logs("GoogleAnalytics", "newTracker"));
        assertEquals(0, logs("comScore", "start"));
        assertEquals(0, logs("AdobeMobile", "setContext"));
        assertEquals(1, logs("Quantcast", "activityStart Activity apiKey=null"));

        // Loading content supplies the tracker IDs, the publisher settings and the key, so a new
        // session attaches each recorder once; the two newTracker lines show two separate
        // trackers.
        StandInServerRule.loadContent();
        ShadowLog.reset();
        MLNSession.getNewInstance(app).recordActivityStarted(activity);
        assertEquals(1, logs("GoogleAnalytics", "newTracker UA-1001-1"));
        assertEquals(1, logs("GoogleAnalytics", "newTracker UA-1001-2"));
        assertEquals(1, logs("comScore", "start app=MLN c2=1001001 publisherSecret=set"));
        assertEquals(1, logs("AdobeMobile", "setContext"));
        assertEquals(1, logs("Quantcast", "activityStart Activity apiKey=mln-quantcast-key"));
    }

    @Test
    public void screensReachTheTrackersAsScreenViewsAndEventsAsEventsToo() throws Exception {
        StandInServerRule.loadContent();
        MLNSession session = MLNSession.getNewInstance(app);
        ShadowLog.reset();

        session.recordEvent(session.getEventFactory().createFrontPageViewEvent());
        // Each of the two trackers logs the front page as a screen view, and neither logs an event
        // for it.
        assertEquals(2, logs("GoogleAnalytics", "hitType=screenview", "screenName=Front Page Screen"));
        assertEquals(0, logs("GoogleAnalytics", "hitType=event"));

        ShadowLog.reset();
        // An article view reaches the two trackers under different screen names, the second
        // prefixed with the category and subcategory names, and both also log an event labelled
        // with the article title.
        session.recordEvent(session.getEventFactory().createArticleViewEvent(category, subcategory, article));
        assertEquals(1, logs("GoogleAnalytics", "hitType=screenview", "screenName=Article Screen,", "UA-1001-1"));
        assertEquals(1, logs("GoogleAnalytics", "hitType=screenview", "screenName=News - Local - Article Screen", "UA-1001-2"));
        assertEquals(2, logs("GoogleAnalytics", "hitType=event", "category=Content", "action=Article Viewed", "label=Storm"));
    }

    @Test
    public void opensAreAdobeActionsAndViewsAdobeStates() throws Exception {
        StandInServerRule.loadContent();
        MLNSession session = MLNSession.getNewInstance(app);
        ShadowLog.reset();

        // Opens go out as named actions with attributes, while the article view goes out as a
        // state named by its title and typed as an article.
        session.recordEvent(session.getEventFactory().createPushAppOpenEvent("mln://local/nav/1"));
        session.recordEvent(session.getEventFactory().createCategoryOpenEvent(category));
        session.recordEvent(session.getEventFactory().createArticleViewEvent(category, subcategory, article));
        assertEquals(1, logs("AdobeMobile", "trackAction App Open:Push {gnt.ProductName="));
        assertEquals(1, logs("AdobeMobile", "trackAction Category Selected", "gnt.ssts.Section=News"));
        assertEquals(1, logs("AdobeMobile", "trackState Storm", "gnt.ContentType=Article"));
    }

    @Test
    public void debugRecorderPostsAGistAtSessionEndInTestModeAndSendsIt() throws Exception {
        // Routes the gist host to the rule's server, whose /gists/1 the assertions below expect
        // the post to create.
        standIn.routeGistHost();
        // The static app ID is set directly to the test-mode value, the condition this test's name
        // gives for the debug recorder.
        setStatic(MobileLocalNews.class, "sAppId", Constants.TEST_MODE_APP_ID);
        MLNSession session = MLNSession.getNewInstance(app);
        session.recordEvent(session.getEventFactory().createFrontPageViewEvent());
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // Ending the session posts the gist off the main thread; draining the executor lets the
        // share intent be started before it is read.
        session.end(activity);
        drainSharedExecutor();

        String gistUrl = standIn.server.getBaseUrl() + "/gists/1";
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share text ends with the gist URL, and fetching that URL returns the recorded screen
        // name, so the posted gist holds the session's events.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("Gist URL: " + gistUrl));
        assertTrue(HttpRequest.get(gistUrl).body().contains("Front Page Screen"));
    }

    /** How many lines the tag logged that hold every one of the parts. */
    private int logs(String tag, String... parts) {
        // A line counts only when its message contains every part, in any order; with no parts
        // every line of the tag counts.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private void drainSharedExecutor() throws InterruptedException {
        // shutdown followed by awaitTermination lets queued tasks finish; a false result, meaning
        // ten seconds passed first, fails the test.
        app.getSharedExecutor().shutdown();
        assertTrue(app.getSharedExecutor().awaitTermination(10, TimeUnit.SECONDS));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only at the class itself, and the null target makes set a static
        // write.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
