/*
 * Tests open the real ViewCategoryActivity for category "10" against the rule's server, changing
 * the AD_FILL_OPTION preference first. They check which banner view shows, which rotation events
 * the session records and which ad and metric calls reach the server. setUp loads content and adds
 * a recorder that turns each BannerAdRotationEvent into a short string, so the assertions compare
 * plain lists. rotate moves the main looper's clock forward by fifteen seconds, and settle waits
 * for each condition to become true. The last two tests call the custom event adapters and the
 * mediation adapters directly instead of going through the screen.
 */
package com.obdaro.android.mln.application;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.openCategory;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdaro.android.common.views.ViewUtils;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.ads.adagogo.LauncherActivity;
import com.obdaro.android.mln.ads.adapters.AdagogoAdapter;
import com.obdaro.android.mln.ads.adapters.AdagogoAdapterView;
import com.obdaro.android.mln.ads.adapters.CustomAdMarvelAdapter;
import com.obdaro.android.mln.ads.adapters.CustomVerveAdapter;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.android.mln.settings.AppSettings;
import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/** The banner under the screens, through the real category screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class BannerRotationTest {
    /**
     * The Robolectric application is cast to MobileLocalNews, whose static helpers the tests use
     * for preferences and the app id.
     */
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    /** The rotations recorded: the network, and " failed" where it did not fill. */
    private final List<String> rotations = new ArrayList<>();
    /**
     * JUnit needs a rule field to be public; the rule also provides the server whose request
     * counts the tests check.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        loadContent();
        MLNSession.getExistingInstance(app).addRecorder(new BaseEventRecorder() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof BannerAdRotationEvent) {
                    // Everything from the first hyphen on is cut, so a name like "ADMOB-1" becomes
                    // "ADMOB". " failed" is added when the event's text lacks "success=true".
                    rotations.add(((BannerAdRotationEvent) event).getBannerNetworkName().replaceFirst("-.*", "")
                            + (event.toString().contains("success=true") ? "" : " failed"));
                }
            }
        });
    }

    /** The rotation length of both networks in the stand-in settings passes. */
    private static void rotate() {
        // idleFor advances the paused main looper's clock and runs every task that falls due
        // within the fifteen seconds, including the next rotation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    /** The News category with the settings' fill option set to the given one. */
    private ActivityController<ViewCategoryActivity> open(String fillOption) {
        // The option is committed before the screen opens, so the screen sees it when it is
        // created.
        MobileLocalNews.getSharedPreferences(app).edit().putString(AppSettings.AD_FILL_OPTION, fillOption).commit();
        return openCategory(MlnUri.create("10"));
    }

    /** Whether a view of the type shows on the screen. */
    private static boolean shows(ActivityController<ViewCategoryActivity> screen, Class<?> type) {
        // The snapshot is keyed by class name, so views are looked up by the full name of the
        // class asked for.
        ImmutableSetMultimap<String, View> views = ViewUtils.getViewHierarchySnapshot(
                (ViewGroup) screen.get().getWindow().getDecorView());
        for (View view : views.get(type.getName())) {
            // isShown is true only when the view and all of its ancestors are visible, so a banner
            // that is attached but hidden counts as absent.
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The class of the banner's ad view that shows on the screen, or null. */
    private static String banner(ActivityController<ViewCategoryActivity> screen) {
        // The first class that shows wins, in this order; when none shows, the result is null.
        for (Class<?> type : new Class<?>[] {AdagogoAdapterView.class, AdView.class, PublisherAdView.class}) {
            if (shows(screen, type)) {
                return type.getSimpleName();
            }
        }
        return null;
    }

    @Test
    public void aCategoryScreenShowsABannerThatRotatesToTheOtherNetworkAndIsMeasured() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("3");
        // This waits for the in-house banner and for exactly one impression of ad 101 with type 5.
        settle(() -> "AdagogoAdapterView".equals(banner(screen)) && standIn.server.count("/adagogo/impression?ad=101&type=5") == 1);
        rotate();
        // After one rotation, option 3 moves to the AdView banner and logs exactly one successful
        // metric with network=1.
        settle(() -> "AdView".equals(banner(screen)) && standIn.server.count("/admetrics?network=1&type=5&cat=10&sub=101&status=success") == 1);
        assertEquals(ImmutableList.of("Adagogo", "ADMOB"), rotations);
    }

    @Test
    public void aFillOptionOfNoneShowsNoBanner() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("0");
        ListView stream = screen.get().findViewById(R.id.articleStream);
        // Waiting for all five articles shows that the screen has finished loading, so a null
        // banner below means none was placed, not that none was ready yet.
        settle(() -> stream.getCount() == 5);
        rotate();
        assertNull(banner(screen));
        assertEquals(ImmutableList.of(), rotations);
        // No ad request of type 5 reached the in-house server, so option 0 asks it for nothing.
        assertEquals(0, standIn.server.count("/adagogo/ads?type=5"));
    }

    @Test
    public void withDfpOnlyOnlyDfpBannersShow() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("4");
        settle(() -> "PublisherAdView".equals(banner(screen)));
        rotate();
        // Two DFP rotations are awaited, and the banner after the second one is still a
        // PublisherAdView.
        settle(() -> rotations.size() == 2);
        assertEquals("PublisherAdView", banner(screen));
        assertEquals(ImmutableList.of("DFP", "DFP"), rotations);
        assertEquals(0, standIn.server.count("/adagogo/ads?type=5"));
    }

    @Test
    public void aTapOnAnInHouseBannerOpensTheLauncher() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("1");
        settle(() -> "AdagogoAdapterView".equals(banner(screen)));
        // The creative is the first child of the first AdagogoAdapterView in the snapshot, cast to
        // a WebView.
        WebView creative = (WebView) ((ViewGroup) ViewUtils.getViewHierarchySnapshot((ViewGroup) screen.get()
                .getWindow().getDecorView()).get(AdagogoAdapterView.class.getName()).iterator().next()).getChildAt(0);
        // This waits until the creative's HTML has been loaded, before its WebViewClient is used.
        settle(() -> shadowOf(creative).getLastLoadDataWithBaseURL() != null);
        // Passing the launch URL to shouldOverrideUrlLoading acts as a tap on the banner; the next
        // activity the application starts must be LauncherActivity.
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, standIn.server.getBaseUrl() + "/adagogo/site.html?ad=101");
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRotationTakesTheNetworksOfTheFillOptionInTurn() throws Exception {
        // Each fill option maps to the three networks its rotation is expected to show, in order;
        // option 3 alternates the two networks.
        Map<String, List<String>> turns = ImmutableMap.of(
                "1", ImmutableList.of("Adagogo", "Adagogo", "Adagogo"),
                "2", ImmutableList.of("ADMOB", "ADMARVEL", "VERVE"),
                "3", ImmutableList.of("Adagogo", "ADMOB", "Adagogo"));
        // For each option: clear the events, open a screen, wait for the first rotation, then
        // rotate twice and wait for each new event.
        for (Map.Entry<String, List<String>> option : turns.entrySet()) {
            rotations.clear();
            ActivityController<ViewCategoryActivity> screen = open(option.getKey());
            settle(() -> rotations.size() == 1);
            for (int i = 2; i <= 3; i++) {
                // The lambda needs an effectively final copy of the loop counter.
                final int shown = i;
                rotate();
                settle(() -> rotations.size() == shown);
            }
            // The screen is taken through pause, stop and destroy before the next option opens a
            // new one. The assertion message is the option key, so a failure names the option.
            screen.pause().stop().destroy();
            assertEquals(option.getKey(), option.getValue(), rotations);
        }
    }

    @Test
    public void aNetworkThatDoesNotFillPassesTheTurnToTheNext() throws Exception {
        // The in-house server has no ads of this type.
        MobileLocalNews.getSharedPreferences(app).edit().putString(AppSettings.MLN_ADAGOGO_URL, standIn.server.getBaseUrl() + "/adagogo/ads?type=99").commit();
        // With option 3 the in-house network has the first turn; it finds nothing, and AdView
        // takes over without waiting for a rotation.
        ActivityController<ViewCategoryActivity> screen = open("3");
        settle(() -> "AdView".equals(banner(screen)));
        assertEquals(ImmutableList.of("Adagogo failed", "ADMOB"), rotations);
    }

    @Test
    public void theMediatedBannerShowsAdMarvelAndVerveInTurnAndMeasuresEach() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("2");
        settle(() -> rotations.size() == 1);
        rotate();
        // After the first rotation, AdMarvelView shows and exactly one metric with network=3 is
        // logged.
        settle(() -> shows(screen, AdMarvelView.class) && standIn.server.count("/admetrics?network=3&type=5&cat=10&sub=101") == 1);
        rotate();
        // The fully qualified AdView is a different class from the Google AdView imported above.
        // The second rotation must show it and no longer show AdMarvelView, with one metric for
        // network=4.
        settle(() -> shows(screen, com.garrotor.advert.AdView.class) && !shows(screen, AdMarvelView.class)
                && standIn.server.count("/admetrics?network=4&type=5&cat=10&sub=101") == 1);
    }

    @Test
    public void aCustomEventWithoutAnAdPassesTheLoadToTheNextEntry() throws Exception {
        // sMediation is static, so the original list is saved here and put back in finally;
        // otherwise the changed list would leak into later tests.
        List<String[]> setup = AdView.sMediation;
        // The AdMarvel placement names no site.
        AdView.sMediation = ImmutableList.of(new String[] {"AdMarvel", CustomAdMarvelAdapter.class.getName(), "mlnpartner|"}, setup.get(2));
        try {
            ActivityController<ViewCategoryActivity> screen = open("2");
            settle(() -> shows(screen, com.garrotor.advert.AdView.class) && standIn.server.count("/admetrics?network=4") == 1);
            // Only the Verve entry filled and no network=3 metric was logged, so the AdMarvel
            // entry passed the load on.
            assertEquals(ImmutableList.of("VERVE"), rotations);
            assertEquals(0, standIn.server.count("/admetrics?network=3"));
        } finally {
            AdView.sMediation = setup;
        }
    }

    /** The custom event's answer to the server parameter, and the last thing its network logged. */
    private static String ask(Activity screen, CustomEventBanner event, String parameter, String network) throws Exception {
        // A StringBuilder lets the anonymous listener record its answer through a final local.
        StringBuilder answer = new StringBuilder();
        // The last two arguments are passed as null.
        event.requestBannerAd(screen, new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                answer.append("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                answer.append("failed ").append(errorCode);
            }
        }, parameter, AdSize.BANNER, null, null);
        // This waits until either callback has written its answer.
        settle(() -> answer.length() > 0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(network);
        // The network's last log line is cut at " targeting=" or " size=", so only the stable
        // start is compared.
        return answer + ": " + logs.get(logs.size() - 1).msg.replaceFirst(" (targeting|size)=.*", "");
    }

    @Test
    public void theServerParameterDecidesWhatACustomEventAsks() throws Exception {
        Activity screen = open("0").get();
        // AdMarvel: the partner before the first '|', the site after it; without a '|' nothing is asked.
        assertEquals("loaded: requestNewAd partner=12 site=34|x", ask(screen, new CustomAdMarvelAdapter(), "12|34|x", "AdMarvel"));
        assertThrows(IllegalArgumentException.class, () -> ask(screen, new CustomAdMarvelAdapter(), "1234", "AdMarvel"));
        // Verve: b and c, each the app's default where it is missing; an empty b stays (and finds no ad).
        String url = "http://adcel.vrvm.com/banner?b=";
        // "abc|" gives b=abc and, with c missing, the default c=97.
        assertEquals("loaded: requestAd url=" + url + "abc&p=anap&c=97", ask(screen, new CustomVerveAdapter(), "abc|", "Verve"));
        // An empty parameter leaves both values missing, so b becomes "doapp" followed by the app
        // id, and c is 97.
        assertEquals("loaded: requestAd url=" + url + "doapp" + MobileLocalNews.getAppId() + "&p=anap&c=97",
                ask(screen, new CustomVerveAdapter(), "", "Verve"));
        // "|12" keeps the empty b and sets c=12; the request then fails with error code 2.
        assertEquals("failed 2: no ad for " + url + "&p=anap&c=12", ask(screen, new CustomVerveAdapter(), "|12", "Verve"));
    }

    @Test
    public void adaptersAreReadyOnceInitializedWithAnIdAndBusyWhileTheyRequest() throws Exception {
        // With option 0 the screen places no banner, so only the adapters made here do any work.
        ViewCategoryActivity activity = open("0").get();
        AdagogoAdapter inHouse = new AdagogoAdapter();
        GoogleMediationAdapter mediated = new GoogleMediationAdapter();
        // The states go from UNCONFIGURED, through configure to UNINITIALIZED, and through
        // initialize to READY.
        assertEquals(AdapterState.UNCONFIGURED, mediated.getState());
        inHouse.configure();
        mediated.configure();
        assertEquals(AdapterState.UNINITIALIZED, mediated.getState());
        inHouse.initialize(activity);
        mediated.initialize(activity);
        assertEquals(AdapterState.READY, inHouse.getState());
        assertEquals(AdapterState.READY, mediated.getState());

        // Right after submit the adapter reads BUSY. Once the future is done with FILLED it is
        // READY again, and destroy takes it back to UNCONFIGURED.
        Future<AdResponse> answer = activity.getApplicationExecutor().submit(
                mediated.makeAdRequest(activity.getAdRequestParams(), null));
        assertEquals(AdapterState.BUSY, mediated.getState());
        settle(answer::isDone);
        assertEquals(AdResponse.FILLED, answer.get());
        assertEquals(AdapterState.READY, mediated.getState());
        mediated.destroy();
        assertEquals(AdapterState.UNCONFIGURED, mediated.getState());

        // Without a mediation id there is nothing to ask.
        MobileLocalNews.getSharedPreferences(app).edit().remove(AppSettings.BANNER_MEDIATION_ID_ANDROID).commit();
        GoogleMediationAdapter withoutId = new GoogleMediationAdapter();
        withoutId.configure();
        withoutId.initialize(activity);
        assertEquals(AdapterState.BUSY, withoutId.getState());
        assertEquals("Google--NoID", withoutId.getDebugId());
    }
}
