package com.obdaro.android.mln.push;

import android.content.SharedPreferences;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Push registration with the stand-in registration server, by the settings and the user's opt-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {
    private static final long DAY_SEC = 24 * 3600;
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOptedInUserRegistersOnlyAfterTheMinimumDateAndAnOlderRegistrationIsMadeAnew() throws Exception {
        server = StubServer.start();
        long nowSec = System.currentTimeMillis() / 1000;
        prefs.edit().putString(AppSettings.ANDROID_PUSH_PROJECT_ID, "100000000001")
                .putString(AppSettings.PUSH_REGISTRATION_URL, server.getBaseUrl() + "/push/register")
                .putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec - DAY_SEC).commit();
        registerAndWait();
        assertEquals("not opted in", 0, server.count("/push/register"));

        prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, true)
                .putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec + DAY_SEC).commit();
        registerAndWait();
        assertEquals("before the minimum date", 0, server.count("/push/register"));

        prefs.edit().putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec - DAY_SEC).commit();
        registerAndWait();
        assertEquals(1, server.count("/push/register"));
        String key = PushUtils.getRegistrationId(prefs).get().getKey();
        assertTrue(key.startsWith("APA91b-100000000001-"));
        registerAndWait();
        assertEquals("registered already", 1, server.count("/push/register"));

        prefs.edit().putLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, nowSec + 60).commit();
        assertFalse(PushUtils.getRegistrationId(prefs).isPresent());
    }

    private void registerAndWait() throws Exception {
        PushUtils.registerIfNeeded(app);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) app.getSharedExecutor();
        long end = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
