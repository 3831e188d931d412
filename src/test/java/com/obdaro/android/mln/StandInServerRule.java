package com.obdaro.android.mln;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stand-in server for a test or a start: it runs while the test does, and the app's settings
 * host (the tester setting of AdvancedSettingsFragment) points at it. Beside it, what the tests and
 * the start do alike with the app.
 */
public class StandInServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws IOException {
        server = StubServer.start();
        // commit() writes at once, so the settings host is in place before any request of the
        // test.
        MobileLocalNews.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AdvancedSettingsFragment.PREFS_TESTER_SETTINGS_HOST, server.getHost()).commit();
        // The InMobi stand-in's landing pages are on the server too.
        System.setProperty("stubs.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        // The connection factory is static, so the redirect set by routeGistHost would otherwise
        // outlive this test.
        HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
        System.clearProperty("stubs.server");
        server.stop();
    }

    /** The gist service's host is the stand-in server: its requests go there, as through a proxy. */
    public void routeGistHost() {
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                URL target = "api.github.com".equals(url.getHost()) ? new URL(server.getBaseUrl() + url.getFile()) : url;
                return (HttpURLConnection) target.openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                // The proxy is ignored, so these requests get the same routing.
                return create(url);
            }
        });
    }

    /** The settings and the content structure, loaded as at a start of the app. */
    public static void loadContent() throws Exception {
        ContentWarden warden = ((MobileLocalNews) RuntimeEnvironment.getApplication()).getContentWarden();
        warden.requestSettingsUpdate();
        settle(warden::isNavigationAvailable);
    }

    /** Runs the main looper until the condition holds (background work included), at most 10 s. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle of the looper, every 20 ms or so, until 10 s
        // have passed. If it never holds, the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("not settled");
    }

    /** The category screen of the target, set up. */
    public static ActivityController<ViewCategoryActivity> openCategory(MlnUri target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewCategoryActivity.class)
                .putExtra(ViewCategoryActivity.EXTRA_TARGET_URI, target);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(ViewCategoryActivity.class, intent).setup();
    }

    /** The name of each event that the session records goes into the list. */
    public static void recordEventNames(MLNSession session, final List<String> names) {
        session.addRecorder(new BaseEventRecorder() {
            @Override
            public void onEvent(Event event) {
                // Only the simple class name is kept, so events of the same name from different
                // packages look alike.
                names.add(event.getClass().getSimpleName());
            }
        });
    }

    /** The app runs as built under the app id (Constants.TEST_MODE_APP_ID: the test app). */
    public static void setAppId(String appId) throws Exception {
        // The field is private and static, hence the reflection and the null target. The value
        // stays until it is set again.
        Field field = MobileLocalNews.class.getDeclaredField("sAppId");
        field.setAccessible(true);
        field.set(null, appId);
    }
}
