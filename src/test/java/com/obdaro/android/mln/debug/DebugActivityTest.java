/*
 * Drives the debug screen and the location detection service under Robolectric. The tests check
 * the shown session id and push token, what a tap on each does, location refresh, the fallback to
 * the settings' default location, and Send Metrics in test mode. Token data is written to the
 * app's shared preferences before the screen is built, because the screen reads it when it starts.
 * The detected location is static on the application, so it is cleared before each test.
 */
package com.obdaro.android.mln.debug;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obdaro.android.Constants;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.location.LocationDetectionService;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screen's jobs: location, session id, push token, Send Metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void noLocationYet() {
        // A fix left by an earlier test would otherwise show on the screen and break the "-999"
        // and null checks.
        MobileLocalNews.setDetectedLocation(null);
    }

    @Test
    public void showsTheSessionIdAndTheTokenWithItsTimeWhoseTapsCopyAndSendThemWhole() {
        // A 20-character token is shown as "..." followed by its last ten characters.
        storeToken("0123456789abcdefghij");
        DebugActivity screen = Robolectric.setupActivity(DebugActivity.class);
        TextView runId = text(screen, R.id.runIdDisplay);
        TextView token = text(screen, R.id.pushNotificationToken);
        assertEquals(MLNSession.getExistingInstance(app).getSessionId(), runId.getText().toString());
        assertEquals("...abcdefghij", token.getText().toString());
        // 2024-03-01 12:00 UTC in Joda's basic ISO format, in the machine's zone.
        assertTrue(text(screen, R.id.pushNotificationRegTime).getText().toString().matches("20240301T\\d{6}\\.000.+"));

        runId.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the session id copies the shown text to the clipboard.
        assertEquals(runId.getText(), clipboard.getPrimaryClip().getItemAt(0).getText());
        token.performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent carries the full token, not the shortened one that is displayed.
        assertEquals("0123456789abcdefghij", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTokenOfThirteenCharactersShowsWholeAndNoTokenShowsNoTime() {
        storeToken("0123456789abc");
        // A 13-character token is shown whole, while the 20-character one above was shortened.
        assertEquals("0123456789abc", text(Robolectric.setupActivity(DebugActivity.class), R.id.pushNotificationToken).getText().toString());
        // Clearing the preferences removes the token and its time: the token text is empty and the
        // time view is gone.
        prefs.edit().clear().commit();
        DebugActivity screen = Robolectric.setupActivity(DebugActivity.class);
        assertEquals("", text(screen, R.id.pushNotificationToken).getText().toString());
        assertEquals(View.GONE, text(screen, R.id.pushNotificationRegTime).getVisibility());
    }

    @Test
    public void updateLocationThenRefreshShowsTheDevicesNewFix() {
        // The permission and the simulated fix let the service read the device's position from the
        // location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.5);
        fix.setLongitude(-70.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        DebugActivity screen = Robolectric.setupActivity(DebugActivity.class);
        // No location has been detected yet, so the latitude field shows "-999".
        assertEquals("-999", text(screen, R.id.latDisplay).getText().toString());

        screen.findViewById(R.id.updateLocation).performClick();
        // Robolectric only records the service start, so the test builds the service from that
        // intent and runs it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationDetectionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationDetectionService.class, started).create().startCommand(0, 1);
        // Detection alone does not update the screen; the values appear only after refresh is
        // tapped.
        assertEquals("-999", text(screen, R.id.latDisplay).getText().toString());
        screen.findViewById(R.id.refreshLocation).performClick();
        assertEquals("44.5", text(screen, R.id.latDisplay).getText().toString());
        assertEquals("-70.25", text(screen, R.id.lngDisplay).getText().toString());
    }

    @Test
    public void withoutAFixTheDefaultLocationOfTheSettingsIsDetectedAndWithoutOneNothing() {
        // This service run has no permission and no default location in the settings, so nothing
        // is detected.
        Robolectric.buildService(LocationDetectionService.class).create().startCommand(0, 1);
        assertNull(MobileLocalNews.getDetectedLocation());
        prefs.edit().putFloat(AppSettings.DEFAULT_LATITUDE_FLOAT, 41.02f)
                .putFloat(AppSettings.DEFAULT_LONGITUDE_FLOAT, -73.91f).commit();
        // With a default latitude and longitude stored, the same run detects that default
        // location.
        Robolectric.buildService(LocationDetectionService.class).create().startCommand(0, 1);
        assertEquals(41.02, MobileLocalNews.getDetectedLocation().getLatitude(), 0);
        assertEquals(-73.91, MobileLocalNews.getDetectedLocation().getLongitude(), 0);
    }

    @Test
    public void inTestModeSendMetricsAfterAnArticleEndsTheSessionAndPostsItsEvents() throws Exception {
        // Outside test mode the Send Metrics button is hidden.
        assertEquals(View.GONE, Robolectric.setupActivity(DebugActivity.class).findViewById(R.id.sendMetrics).getVisibility());
        standIn.routeGistHost();
        // The test-mode app id is set before a new session is created, so that session runs in
        // test mode.
        StandInServerRule.setAppId(Constants.TEST_MODE_APP_ID);
        MLNSession.getNewInstance(app);
        // An article opens first: its page fetches the article template.
        StandInServerRule.loadContent();
        // An article is opened first, so the session has recorded events before they are sent.
        Robolectric.buildActivity(ViewArticleStreamSetActivity.class, new Intent(app, ViewArticleStreamSetActivity.class)
                .putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, MlnUri.create("10", "101", "local-2"))
                .putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, "local-2")).setup();
        StandInServerRule.settle(() -> standIn.server.count("/content/article.html") > 0);
        DebugActivity screen = Robolectric.setupActivity(DebugActivity.class);

        screen.findViewById(R.id.sendMetrics).performClick();
        // Shutting the shared executor down and waiting up to ten seconds lets the post queued by
        // the click finish. No more work can be submitted to that executor after this.
        app.getSharedExecutor().shutdown();
        assertTrue(app.getSharedExecutor().awaitTermination(10, TimeUnit.SECONDS));
        // The server receives exactly one gist post, and the gist it stores mentions the debug
        // screen.
        assertEquals(1, standIn.server.count("/gists"));
        assertTrue(HttpRequest.get(standIn.server.getBaseUrl() + "/gists/1").body().contains("DebugActivity"));
    }

    /**
     * Writes the token and its registration time together in one commit.
     */
    private void storeToken(String token) {
        prefs.edit().putString(AppSettings.GCM_PUSH_REG_ID, token)
                .putLong(AppSettings.GCM_PUSH_REG_TIME, 1709294400000L).commit();
    }

    private static TextView text(DebugActivity screen, int id) {
        return (TextView) screen.findViewById(id);
    }
}
