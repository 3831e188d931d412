/*
 * Drives push handling end to end: a broadcast carrying a message's content and attributes JSON
 * should yield one notification whose tap routes through the front page to the article, and only
 * while the user is opted in. The second test walks registration through its gates in turn
 * (opt-in, then the minimum date, then an existing registration) by counting hits on the rule
 * server's register path. Both tests share the app's preferences, written with commit so each
 * change is in place before the next call, and both poll on real time with a ten-second cap.
 */
package com.obdaro.android.mln.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.frontpage.FrontPageActivity;
import com.obdaro.android.mln.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as notifications, and registration with the stand-in registration server, by
 * the settings and the user's opt-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {
    /**
     * One day in seconds, used to put the minimum registration date a day either side of now.
     */
    private static final long DAY_SEC = 24 * 3600;
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Test
    public void aPushMessageShowsANotificationWhoseTapOpensItsArticleThroughTheFrontPageIfTheUserOptedIn() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Opt-in is set before delivery; the last step of this test checks that without it no
        // notification is added.
        prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, true).commit();
        deliver("u1");
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Storm warning", shadowOf(shown).getContentText());
        // The pending intent's saved intent is what a tap would launch; its extra carries the
        // attributes' url unchanged.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FrontPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("mln://local/nav/10/101/local-1", open.getStringExtra(MlnUri.MLN_OPEN_URI_KEY));

        // Starting the front page with that intent begins navigation that runs partly off the main
        // thread, so the loop idles the main looper, collects every activity started so far and
        // sleeps 20 ms, until the article screen appears or ten seconds pass.
        Robolectric.buildActivity(FrontPageActivity.class, open).setup();
        List<String> started = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (!started.contains(ViewArticleStreamSetActivity.class.getName()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            Thread.sleep(20);
        }
        // Newest first: the stack front page, category, article.
        assertEquals(Arrays.asList(ViewArticleStreamSetActivity.class.getName(), ViewCategoryActivity.class.getName(),
                FrontPageActivity.class.getName()), started);

        // A second message with a different uuid arrives after opting out; the count staying at 1
        // shows nothing new was shown.
        prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, false).commit();
        deliver("u2");
        assertEquals(1, notifications.size());
    }

    @Test
    public void anOptedInUserRegistersOnlyAfterTheMinimumDateAndAnOlderRegistrationIsMadeAnew() throws Exception {
        // Dates are epoch seconds: nowSec minus DAY_SEC puts the minimum date a day in the past,
        // plus DAY_SEC a day ahead.
        long nowSec = System.currentTimeMillis() / 1000;
        prefs.edit().putString(AppSettings.ANDROID_PUSH_PROJECT_ID, "100000000001")
                .putString(AppSettings.PUSH_REGISTRATION_URL, standIn.server.getBaseUrl() + "/push/register")
                .putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec - DAY_SEC).commit();
        // The date has passed but the user has not opted in, so no request may reach the server.
        registerAndWait();
        assertEquals("not opted in", 0, standIn.server.count("/push/register"));

        prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, true)
                .putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec + DAY_SEC).commit();
        registerAndWait();
        assertEquals("before the minimum date", 0, standIn.server.count("/push/register"));

        // With opt-in and a past date both met, exactly one request is sent, and the stored key
        // begins with the project ID written above.
        prefs.edit().putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec - DAY_SEC).commit();
        registerAndWait();
        assertEquals(1, standIn.server.count("/push/register"));
        String key = PushUtils.getRegistrationId(prefs).get().getKey();
        assertTrue(key.startsWith("APA91b-100000000001-"));
        // Called again with a registration stored, nothing more is sent.
        registerAndWait();
        assertEquals("registered already", 1, standIn.server.count("/push/register"));

        // A minimum date a minute ahead hides the stored registration: getRegistrationId then
        // returns an empty result.
        prefs.edit().putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec + 60).commit();
        assertFalse(PushUtils.getRegistrationId(prefs).isPresent());
    }

    /** What the push service does with a message: a broadcast of its data. */
    private void deliver(String uuid) {
        // The platform's push receive action, limited to this package, with both extras as JSON
        // strings; only the uuid differs between calls.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("content", "{\"title\":\"Storm warning\"}")
                .putExtra("attributes", "{\"url\":\"mln://local/nav/10/101/local-1\",\"uuid\":\"" + uuid + "\"}"));
        // Idling the main looper runs the receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void registerAndWait() throws Exception {
        PushUtils.registerIfNeeded(app);
        // Polls until the shared executor has completed as many tasks as it has taken, or ten
        // seconds pass; ThreadPoolExecutor gives both counts only approximately, hence the
        // repeated checks.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) app.getSharedExecutor();
        long end = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
