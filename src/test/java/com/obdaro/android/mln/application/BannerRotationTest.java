package com.obdaro.android.mln.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdaro.android.common.views.ViewUtils;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.LauncherActivity;
import com.obdaro.android.mln.ads.adapters.AdagogoAdapter;
import com.obdaro.android.mln.ads.adapters.AdagogoAdapterView;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.stubserver.StubServer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/** The banner under the screens, through the real category screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class BannerRotationTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    /** The rotations recorded: the network, and " failed" where it did not fill. */
    private final List<String> rotations = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MobileLocalNews.getSharedPreferences(app).edit()
                .putString(AdvancedSettingsFragment.PREFS_TESTER_SETTINGS_HOST, server.getHost()).commit();
        app.getContentWarden().requestSettingsUpdate();
        settle(() -> app.getContentWarden().isNavigationAvailable());
        MLNSession.getExistingInstance(app).addRecorder(new BaseEventRecorder() {
            @Override
            public void onEvent(Event event) {
                if (event instanceof BannerAdRotationEvent) {
                    rotations.add(((BannerAdRotationEvent) event).getBannerNetworkName().replaceFirst("-.*", "")
                            + (event.toString().contains("success=true") ? "" : " failed"));
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void settle(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("not settled");
    }

    /** The rotation length of both networks in the stand-in settings passes. */
    private static void rotate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    /** The News category with the settings' fill option set to the given one. */
    private ActivityController<ViewCategoryActivity> open(String fillOption) {
        MobileLocalNews.getSharedPreferences(app).edit().putString(AppSettings.AD_FILL_OPTION, fillOption).commit();
        Intent intent = new Intent(app, ViewCategoryActivity.class)
                .putExtra(ViewCategoryActivity.EXTRA_TARGET_URI, MlnUri.create("10"));
        return Robolectric.buildActivity(ViewCategoryActivity.class, intent).setup();
    }

    /** The class of the banner's ad view that shows on the screen, or null. */
    private static String banner(ActivityController<ViewCategoryActivity> screen) {
        ImmutableSetMultimap<String, View> views = ViewUtils.getViewHeirarchySnapshot(
                (ViewGroup) screen.get().getWindow().getDecorView());
        for (Class<?> type : new Class<?>[] {AdagogoAdapterView.class, AdView.class, PublisherAdView.class}) {
            for (View view : views.get(type.getName())) {
                if (view.isShown()) {
                    return type.getSimpleName();
                }
            }
        }
        return null;
    }

    @Test
    public void aCategoryScreenShowsABannerThatRotatesToTheOtherNetworkAndIsMeasured() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("3");
        settle(() -> "AdagogoAdapterView".equals(banner(screen)) && server.count("/adagogo/impression?ad=101&type=5") == 1);
        rotate();
        settle(() -> "AdView".equals(banner(screen)) && server.count("/admetrics?network=1&type=5&cat=10&sub=101") == 1);
        assertEquals(ImmutableList.of("Adagogo", "ADMOB"), rotations);
    }

    @Test
    public void aFillOptionOfNoneShowsNoBanner() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("0");
        ListView stream = screen.get().findViewById(R.id.articleStream);
        settle(() -> stream.getCount() == 5);
        rotate();
        assertNull(banner(screen));
        assertEquals(ImmutableList.of(), rotations);
        assertEquals(0, server.count("/adagogo/ads?type=5"));
    }

    @Test
    public void withDfpOnlyOnlyDfpBannersShow() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("4");
        settle(() -> "PublisherAdView".equals(banner(screen)));
        rotate();
        settle(() -> rotations.size() == 2);
        assertEquals("PublisherAdView", banner(screen));
        assertEquals(ImmutableList.of("DFP", "DFP"), rotations);
        assertEquals(0, server.count("/adagogo/ads?type=5"));
    }

    @Test
    public void aTapOnAnInHouseBannerOpensTheLauncher() throws Exception {
        ActivityController<ViewCategoryActivity> screen = open("1");
        settle(() -> "AdagogoAdapterView".equals(banner(screen)));
        WebView creative = (WebView) ((ViewGroup) ViewUtils.getViewHeirarchySnapshot((ViewGroup) screen.get()
                .getWindow().getDecorView()).get(AdagogoAdapterView.class.getName()).iterator().next()).getChildAt(0);
        settle(() -> shadowOf(creative).getLastLoadDataWithBaseURL() != null);
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, server.getBaseUrl() + "/adagogo/site.html?ad=101");
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRotationTakesTheNetworksOfTheFillOptionInTurn() throws Exception {
        Map<String, List<String>> turns = ImmutableMap.of(
                "1", ImmutableList.of("Adagogo", "Adagogo", "Adagogo"),
                "2", ImmutableList.of("ADMOB", "ADMOB", "ADMOB"),
                "3", ImmutableList.of("Adagogo", "ADMOB", "Adagogo"));
        for (Map.Entry<String, List<String>> option : turns.entrySet()) {
            rotations.clear();
            ActivityController<ViewCategoryActivity> screen = open(option.getKey());
            settle(() -> rotations.size() == 1);
            for (int i = 2; i <= 3; i++) {
                final int shown = i;
                rotate();
                settle(() -> rotations.size() == shown);
            }
            screen.pause().stop().destroy();
            assertEquals(option.getKey(), option.getValue(), rotations);
        }
    }

    @Test
    public void aNetworkThatDoesNotFillPassesTheTurnToTheNext() throws Exception {
        // The in-house server has no ads of this type.
        MobileLocalNews.getSharedPreferences(app).edit().putString("100062", server.getBaseUrl() + "/adagogo/ads?type=99").commit();
        ActivityController<ViewCategoryActivity> screen = open("3");
        settle(() -> "AdView".equals(banner(screen)));
        assertEquals(ImmutableList.of("Adagogo failed", "ADMOB"), rotations);
    }

    @Test
    public void adaptersAreReadyOnceInitializedWithAnIdAndBusyWhileTheyRequest() throws Exception {
        ViewCategoryActivity activity = open("0").get();
        AdagogoAdapter inHouse = new AdagogoAdapter();
        GoogleMediationAdapter mediated = new GoogleMediationAdapter();
        assertEquals(AdapterState.UNCONFIGURED, mediated.getState());
        inHouse.configure();
        mediated.configure();
        assertEquals(AdapterState.UNINITIALIZED, mediated.getState());
        inHouse.initialize(activity);
        mediated.initialize(activity);
        assertEquals(AdapterState.READY, inHouse.getState());
        assertEquals(AdapterState.READY, mediated.getState());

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
    }
}
