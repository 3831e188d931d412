/*
 * Runs the real front page under Robolectric on a tall screen configuration, against the rule's
 * server. The start helper builds the activity with the given intent. It then waits until a new
 * weather request has been made and "Riverton" is visible. The texts helper collects every visible
 * TextView's text, and most checks compare against that list. The other tests cover the four
 * styles, the weather row, the alert bar, the settings menu, open URIs, app-open events, location
 * detection, the settings checksum and session expiry.
 */
package com.obdaro.android.mln.frontpage;

import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.location.LocationDetectionService;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.generic.AppOpenEvent;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.settings.SettingsFragment;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.paywall.PaywallServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The start's jobs, each through the real front page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FrontPageActivityTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private FrontPageActivity start(Intent intent) throws Exception {
        // The weather count is read before the build, so the wait needs a request made by this
        // start and not by an earlier one.
        final int weather = standIn.server.count("/weather");
        final FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class, intent).setup().get();
        settle(() -> standIn.server.count("/weather") > weather && texts(activity).contains("Riverton"));
        return activity;
    }

    private static List<String> texts(FrontPageActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with all of its
     * children. Text that is hidden or gone never counts as shown.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theFrontPageShowsTheAppNameAndTheCategoriesInEachStyle() throws Exception {
        for (String style : new String[] { "tiles", "power_strip", "the_highlighter", "featured_stories" }) {
            // The style is chosen through the tester preference, and each pass finishes its
            // activity before the next one starts.
            prefs.edit().putString(AdvancedSettingsFragment.PREFS_TESTER_FRONT_PAGE_STYLE, style).commit();
            FrontPageActivity activity = start(null);
            boolean featured = "featured_stories".equals(style);
            settle(() -> texts(activity).containsAll(List.of("News", "Sports", "Weather", "Photos", "Radio", "Community"))
                    && texts(activity).contains("River bridge reopens after repairs") == featured);
            assertEquals("MLN", activity.getActionBar().getTitle());
            activity.finish();
        }
    }

    @Test
    public void theWeatherRowShowsTheStandInWeatherAndATapOpensTheWeatherSubcategory() throws Exception {
        FrontPageActivity activity = start(null);
        assertTrue(texts(activity).containsAll(List.of("54°F", "Riverton", "Partly Cloudy", "High 61° Low 47°")));

        View widget = activity.findViewById(R.id.weatherTemperature);
        int[] at = new int[2];
        widget.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // The touch goes to the window root at 5 px inside the widget, so it passes through normal
        // hit testing instead of calling the widget's click directly.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewCategoryActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens the category screen at category 30, subcategory 301.
        assertEquals("mln://local/nav/30/301/", opened.getSerializableExtra(ViewCategoryActivity.EXTRA_TARGET_URI).toString());
    }

    @Test
    public void aFreshBreakingNewsAlertShowsInTheAlertBarUntilDismissed() throws Exception {
        FrontPageActivity activity = start(null);
        View bar = activity.findViewById(R.id.alert_bar);
        settle(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Storm warning for the valley tonight", ((TextView) activity.findViewById(R.id.alert_text)).getText().toString());

        activity.findViewById(R.id.alert_dismiss).performClick();
        // Dismissing hides the bar, and selecting the options item with id 7 shows it again.
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(7)));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theSettingsMenuOpensTheSettingsScreen() throws Exception {
        FrontPageActivity activity = start(null);
        // The window shows the options menu only when the activity's panel says so.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity)));
        // Selects item 0 titled "Settings", then waits for the settings fragment to fill the
        // content area.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(0).setTitle("Settings")));
        settle(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
        assertTrue(texts(activity).containsAll(List.of("Terms of Use", "Privacy Policy", "help@mln.example")));
    }

    @Test
    public void anOpenUriBuildsFrontPageCategoryAndArticle() throws Exception {
        // Starting with an open URI leads to three activity starts: the article, its category and
        // a front page.
        FrontPageActivity activity = start(new Intent().putExtra(MlnUri.MLN_OPEN_URI_KEY, "mln://local/nav/10/101/local-1"));
        Intent article = shadowOf(activity).getNextStartedActivity();
        Intent category = shadowOf(activity).getNextStartedActivity();
        Intent frontPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontPageActivity.class.getName(), frontPage.getComponent().getClassName());
        MlnUri target = (MlnUri) category.getSerializableExtra(ViewCategoryActivity.EXTRA_TARGET_URI);
        // The category intent carries the full path, including the article's guid.
        assertEquals("10/101/local-1", target.getCategoryId().get() + "/" + target.getSubcategoryId().get() + "/" + target.getArticleGuid().get());
        assertEquals(ViewCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("local-1", article.getStringExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID));
    }

    @Test
    public void theLauncherOpensTheAppAtTheFrontPageAndAPushAtItsTargetButAStackedFrontPageDoesNot() throws Exception {
        final List<String> opens = new ArrayList<>();
        // Records the action and label of each app-open event, so the order and count of opens can
        // be compared.
        MLNSession.getExistingInstance(app).addRecorder(new BaseEventRecorder() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof AppOpenEvent) {
                    opens.add(((AppOpenEvent) event).getEventAction() + " " + ((AppOpenEvent) event).getEventLabel());
                }
            }
        });
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        start(new Intent(launcher).putExtra(MlnUri.MLN_OPEN_URI_KEY, "mln://local/nav/10/101/local-1"));
        Robolectric.buildActivity(FrontPageActivity.class).setup();
        // A plain launcher start records one open event, and a launcher intent with a URI records
        // a push event. A front page built with no intent records none, so the list has exactly
        // two entries.
        assertEquals(List.of("Launcher Front Page", "Push mln://local/nav/10/101/local-1"), opens);
    }

    @Test
    public void aStartWithTheLocationPermissionDetectsTheDevicesFixForTheSessionAndTheWeather() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.93);
        fix.setLongitude(-74.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        try {
            // Only create runs here. The location service that create started is run by the test
            // itself.
            Robolectric.buildActivity(FrontPageActivity.class).create();
            // The device starts the detection that the start asked for before the screen goes on.
            Robolectric.buildService(LocationDetectionService.class, shadowOf(app).getNextStartedService()).startCommand(0, 1);
            settle(() -> standIn.server.count("/weather") > 0);
            // The weather request carries the fix's latitude and longitude.
            assertEquals(1, standIn.server.count("/weather?lat=41.93&lon=-74.0"));
            assertEquals(41.93, MLNSession.getExistingInstance(app).getLatitude(), 0);
            assertEquals(-74.0, MLNSession.getExistingInstance(app).getLongitude(), 0);
        } finally {
            // Clears the static location even if an assertion fails, so the fix does not leak into
            // other tests.
            MobileLocalNews.setDetectedLocation(null);
        }
    }

    @Test
    public void aSecondStartKeepsTheStoredSettingsWhileTheirChecksumHolds() throws Exception {
        start(null).finish();
        // The email is edited after the first start has stored the settings.
        prefs.edit().putString(AppSettings.SUPPORT_EMAIL, "kept@mln.example").commit();
        FrontPageActivity second = start(null);
        // The second start fetches the settings again, but the checksum is unchanged, so the
        // edited email stays and the settings screen shows it.
        assertEquals(2, standIn.server.count("/1001/4000/android/settings.gz"));
        second.onOptionsItemSelected(new RoboMenuItem(0).setTitle("Settings"));
        settle(() -> texts(second).contains("kept@mln.example"));
    }

    @Test
    public void anExpiredSessionEndsAndStartsOverAtTheFrontPage() throws Exception {
        start(null);
        MLNSession expired = MLNSession.getExistingInstance(app);
        PaywallServiceTest.TestClock later = new PaywallServiceTest.TestClock();
        // Replaces the session's clock through reflection with one set 11 minutes ahead, so the
        // session reports itself as expired.
        later.millis = System.currentTimeMillis() + 11 * 60 * 1000;
        ReflectionHelpers.setField(expired, "mClock", later);

        // Only create runs, which is enough for the activity to notice the expired session and
        // restart.
        ActivityController<FrontPageActivity> comeBack = Robolectric.buildActivity(FrontPageActivity.class).create();

        assertTrue(comeBack.get().isFinishing());
        assertNotEquals(expired.getSessionId(), MLNSession.getExistingInstance(app).getSessionId());
        assertFalse(MLNSession.getExistingInstance(app).isExpired());
        Intent restart = shadowOf(comeBack.get()).getNextStartedActivity();
        assertEquals(FrontPageActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent clears the task, so the front page starts with a fresh back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
