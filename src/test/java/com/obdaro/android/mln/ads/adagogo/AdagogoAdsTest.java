/*
 * Tests run the Adagogo ad pipeline under Robolectric against a StubServer that is started fresh
 * for each test. setUp points the ad, impression and click URL templates in shared preferences at
 * that server, and request fetches one parsed ad through AdagogoRequestCallable. metrics polls the
 * server's request log for the impression and click calls, which arrive later. The assertions show
 * that repeated MOBILE_FRONT_BOX requests in one test get ids 101, 102 and 103 in turn, so tests
 * make and discard earlier requests to reach the ad they want. launch builds a LauncherActivity
 * from an ad's click intent, and the tests check what it starts or shows.
 */
package com.obdaro.android.mln.ads.adagogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.cta.AdagogoCallToActionType;
import com.obdaro.android.mln.ads.adagogo.cta.BaseCTAActivity;
import com.obdaro.android.mln.ads.adagogo.cta.CallCallToAction;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.stubserver.StubServer;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ads from the stand-in Adagogo server, and LauncherActivity opening them. */
@RunWith(RobolectricTestRunner.class)
public class AdagogoAdsTest implements ImpressionScrollChecker.ImpressionListener {

	/**
	 * A new server is started in setUp and stopped in tearDown, so its request log and its
	 * sequence of ads begin afresh in each test.
	 */
	private StubServer server;
	private Application app;
	/**
	 * Returned to the ImpressionScrollChecker through shouldRecord; the scroll test starts with
	 * false and sets it to true midway, to show that a scan made while it is false sends no
	 * impression.
	 */
	private boolean record = false;

	@Override
	public boolean shouldRecord() {
		return record;
	}

	@Before
	public void setUp() throws Exception {
		// The server must be running before the preferences are written, because every URL below
		// is built from its base URL.
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		String base = server.getBaseUrl() + "/adagogo/";
		// The underscored placeholders are filled in per request; for MOBILE_FRONT_BOX with catId
		// 7 and feedId 8, the first test expects "type=4&cat=7&sub=8" in the URL sent. commit
		// writes synchronously, so the settings are in place before any test body reads them.
		MobileLocalNews.getSharedPreferences(app).edit()
				.putString(AppSettings.MLN_ADAGOGO_URL, base + "ads?type=_AD_TYPE_ID_&cat=_CATEGORY_ID_&sub=_SUBCATEGORY_ID_")
				.putString(AppSettings.MLN_AD_IMPRESSION_SERVICE, base + "impression?ad=_AD_ID_&type=_AD_TYPE_ID_&time=_TIMESTAMP_")
				.putString(AppSettings.MLN_AD_CLICK_SERVICE, base + "click?ad=_AD_ID_&cta=_CTA_TYPE_ID_&time=_TIMESTAMP_")
				.commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The advisor supplies catId 7 and feedId 8 for the category and subcategory placeholders, and
	 * no location is given. call() runs on the test thread, so the ad itself is fetched before
	 * this returns; only the metric calls go out later.
	 */
	private AdagogoAd request(AdagogoAdType type) {
		return new AdagogoRequestCallable(app, new StaticAdagogoAdvisor(
				ImmutableMap.of("catId", "7", "feedId", "8"), null), type, null).call().get();
	}

	/** Waits for the metric calls that the shared executor sends. */
	private List<String> metrics(String path, int expected) throws InterruptedException {
		List<String> found = new ArrayList<String>();
		// The loop polls at most 100 times at 50 ms, about five seconds in all, and rebuilds the
		// list on each pass so a request is never counted twice. It returns what it found even
		// when the list is short, so callers assert the size themselves. Asking for more than will
		// arrive makes it wait the full time, which proves that no extra call came.
		for (int i = 0; i < 100 && found.size() < expected; i++) {
			Thread.sleep(50);
			found.clear();
			for (String r : server.getRequests()) {
				// Matching on the "GET /adagogo/" prefix plus the path keeps click and impression
				// calls apart.
				if (r.startsWith("GET /adagogo/" + path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	@Test
	public void parsesTheServersAdsOfTheRequestedType() {
		assertEquals("101", request(AdagogoAdType.MOBILE_FRONT_BOX).getId());
		assertEquals("102", request(AdagogoAdType.MOBILE_FRONT_BOX).getId());
		AdagogoAd tabbed = request(AdagogoAdType.MOBILE_FRONT_BOX);
		// Index 2 is the third request the server logged in this test, the one that produced the
		// tabbed ad.
		String sent = server.getRequests().get(2);
		// lat=-999 is what goes out when the request carries no location, as request passes none.
		assertTrue(sent, sent.contains("type=4&cat=7&sub=8") && sent.contains("number=1")
				&& sent.contains("lat=-999") && sent.contains("sessionId="));

		assertTrue(tabbed instanceof HTMLAdagogoAd);
		assertEquals("Riverside Pizza", tabbed.getCompany());
		assertEquals(AdagogoAdType.MOBILE_FRONT_BOX, tabbed.getType());
		assertEquals(2, tabbed.getDisplayMode());
		assertTrue(((HTMLAdCreative) tabbed.getCreative()).getHtml().contains(server.getBaseUrl()));
		List<CallToActionDefinition> actions = tabbed.getClickActions();
		// The ten actions keep the server's order; the tabbed launcher test expects one tab per
		// action in this same order.
		assertEquals(10, actions.size());
		assertEquals(AdagogoCallToActionType.CALL, actions.get(0).getType());
		assertEquals("555-0123", actions.get(0).getValue());
		CallToActionDefinition map = actions.get(1);
		assertEquals(AdagogoCallToActionType.MAP, map.getType());
		assertEquals(2, map.getComplexDisplayables().size());
		assertEquals("12 River Road", map.getComplexDisplayables().get(0).getAddress());
		// Coordinates are compared within 1e-9, which allows for floating-point rounding in
		// parsing.
		assertEquals(-75.3725, map.getComplexDisplayables().get(0).getLongitude(), 1e-9);

		// FEED ads have their own sequence, so the first one asked for is 201 even after three
		// front box ads.
		AdagogoAd text = request(AdagogoAdType.FEED);
		assertEquals("201", text.getId());
		TextAdCreative creative = (TextAdCreative) text.getCreative();
		assertEquals(3, creative.getPosition());
		assertEquals("Hometown Hardware", creative.getTitle());
	}

	@Test
	public void aFailedRequestGivesNoAd() {
		// The request is built directly here, bypassing the callable and its advisor.
		AdagogoAdRequest request = new AdagogoAdRequest(AdagogoAdType.BANNER, "1", "2",
				Optional.<Location>absent(), 1);
		// A URL that leads to no ad JSON is one way to fail; removing the URL setting altogether
		// is the second, and both must give an ErrorAdResponse.
		MobileLocalNews.getSharedPreferences(app).edit()
				.putString(AppSettings.MLN_ADAGOGO_URL, server.getBaseUrl() + "/adagogo/none.json").commit();
		assertTrue(new DefaultAdagogoRequestProcessor().request(app, request)
				instanceof AdagogoAdResponse.ErrorAdResponse);
		MobileLocalNews.getSharedPreferences(app).edit().remove(AppSettings.MLN_ADAGOGO_URL).commit();
		assertTrue(new DefaultAdagogoRequestProcessor().request(app, request)
				instanceof AdagogoAdResponse.ErrorAdResponse);
	}

	private ActivityController<LauncherActivity> launch(AdagogoAd ad) {
		// The launch URL carries the ad id, so tests can match the data string of the intent that
		// is opened.
		Intent click = ad.getClickIntent(app, server.getBaseUrl() + "/adagogo/site.html?ad=" + ad.getId());
		// setup() runs create, start and resume, so the launcher has made its choice before the
		// test reads it.
		return Robolectric.buildActivity(LauncherActivity.class, click).setup();
	}

	@Test
	public void noCtaAdOpensItsLaunchUrl() throws Exception {
		AdagogoAd ad = request(AdagogoAdType.MOBILE_FRONT_BOX);
		LauncherActivity launcher = launch(ad).get();
		// Ad 101 has no call to action, so the launcher views its launch URL, finishes, and logs a
		// single click with cta=0.
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.getBaseUrl() + "/adagogo/site.html?ad=101", opened.getDataString());
		assertTrue(launcher.isFinishing());
		List<String> clicks = metrics("click", 1);
		assertEquals(1, clicks.size());
		assertTrue(clicks.get(0), clicks.get(0).contains("ad=101&cta=0"));
	}

	@Test
	public void webOnlyAdOpensItsFirstActionsUrl() throws Exception {
		// This discards ad 101, so the ad below is 102, whose only action is web.
		request(AdagogoAdType.MOBILE_FRONT_BOX);
		AdagogoAd ad = request(AdagogoAdType.MOBILE_FRONT_BOX);
		LauncherActivity launcher = launch(ad).get();
		assertEquals(ad.getClickActions().get(0).getValue(),
				shadowOf(launcher).getNextStartedActivity().getDataString());
		assertTrue(launcher.isFinishing());
		// Two clicks are expected: cta=0 for the launch and cta=5 for the action that was opened.
		List<String> clicks = metrics("click", 2);
		assertEquals(2, clicks.size());
		assertTrue(clicks.toString(), clicks.toString().contains("ad=102&cta=0")
				&& clicks.toString().contains("ad=102&cta=5"));
	}

	@Test
	public void tabbedAdShowsOneTabPerActionInOrder() throws Exception {
		// These two requests skip ads 101 and 102 to reach 103, the ad with ten actions.
		request(AdagogoAdType.MOBILE_FRONT_BOX);
		request(AdagogoAdType.MOBILE_FRONT_BOX);
		AdagogoAd ad = request(AdagogoAdType.MOBILE_FRONT_BOX);
		LauncherActivity launcher = launch(ad).get();
		// A tabbed ad keeps the launcher open, titled with the ad's company.
		assertFalse(launcher.isFinishing());
		assertEquals("Riverside Pizza", launcher.getTitle().toString());
		// Robolectric's TabHost keeps the tabs as specs and starts none of their activities.
		ShadowTabHost tabs = shadowOf(launcher.getTabHost());
		String[] expected = { "call", "map", "coupon", "web", "email", "video", "download",
				"youtube", "facebook", "twitter" };
		// Each tab's content intent must carry the action at the same index under EXTRA_CTA_DATA.
		for (int i = 0; i < expected.length; i++) {
			launcher.getTabHost().setCurrentTab(i);
			assertEquals(expected[i], tabs.getCurrentTabSpec().getTag());
			assertEquals(ad.getClickActions().get(i), shadowOf(tabs.getCurrentTabSpec())
					.getContentAsIntent().getSerializableExtra(BaseCTAActivity.EXTRA_CTA_DATA));
		}
		// Selecting one past the last tab leaves no spec to read, so the expected
		// IndexOutOfBoundsException shows there are exactly ten tabs.
		launcher.getTabHost().setCurrentTab(expected.length);
		try {
			tabs.getCurrentTabSpec();
			fail("more tabs than actions");
		} catch (IndexOutOfBoundsException e) {
			// one tab per action
		}

		// The call tab dials the ad's number; opening a tab logs a click of its type.
		Intent callTab = shadowOf(tabs.getSpecByTag("call")).getContentAsIntent();
		// The call tab's activity is built by hand from its intent, because the TabHost starts
		// none of them.
		CallCallToAction call = Robolectric.buildActivity(CallCallToAction.class, callTab).setup().get();
		call.findViewById(R.id.ctaButton).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0123", dial.getDataString());
		// Expected: cta=0 from the launch and cta=2 from the call tab.
		String clicks = metrics("click", 2).toString();
		assertTrue(clicks, clicks.contains("ad=103&cta=0") && clicks.contains("ad=103&cta=2"));
	}

	@Test
	public void scrollingSendsOneImpressionPerAd() throws Exception {
		// The checker holds its listener weakly: the test itself is the listener.
		ImpressionScrollChecker checker = new ImpressionScrollChecker(app, this);
		// These are ads 101 and 102, placed around an ordinary article row.
		AdagogoAd first = request(AdagogoAdType.MOBILE_FRONT_BOX);
		AdagogoAd second = request(AdagogoAdType.MOBILE_FRONT_BOX);
		ListView list = new ListView(app);
		list.setAdapter(new ArrayAdapter<Object>(app, android.R.layout.simple_list_item_1,
				new Object[] { first, "an article", second }));
		// Measuring and laying out the list makes it create child views, so the checker has
		// visible rows to scan.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		// This first scan runs while shouldRecord is false, so no impression is sent.
		checker.onScroll(list, 0, 3, 3);
		assertFalse(first.hasImpressionBeenSent());
		record = true;
		checker.onScroll(list, 0, 3, 3);
		assertFalse("the same range is not scanned again", first.hasImpressionBeenSent());
		// Checking visibility and then scrolling over the same range makes the checker scan again,
		// now while recording.
		checker.checkAdVisibility(list);
		checker.onScroll(list, 0, 3, 3);
		assertTrue(first.hasImpressionBeenSent() && second.hasImpressionBeenSent());
		// Asking for 3 makes metrics wait its full window, so a duplicate impression would show up
		// as a third entry.
		List<String> impressions = metrics("impression", 3);
		assertEquals(impressions.toString(), 2, impressions.size());
		assertTrue(impressions.toString(), impressions.toString().contains("ad=101&type=4")
				&& impressions.toString().contains("ad=102&type=4"));
	}

	@Test
	public void anIntegratedListFollowsItsArticlesAndASwappedInAdapter() {
		// The anonymous subclass returns a bare view for each ad and accepts every creative.
		IntegratedAdAdapter integrated = new IntegratedAdAdapter(new ArrayAdapter<Object>(app,
				android.R.layout.simple_list_item_1, new Object[] { "one" })) {
			@Override
			public View getAdView(AdagogoAd ad, View convertView, ViewGroup parent) {
				return new View(parent.getContext());
			}

			@Override
			public boolean isCompatibleCreative(PositionableAdCreative creative) {
				return true;
			}
		};
		ListView list = new ListView(app);
		list.setAdapter(integrated);
		ArrayAdapter<Object> articles = new ArrayAdapter<Object>(app, android.R.layout.simple_list_item_1,
				new ArrayList<Object>(Arrays.asList("one", "two")));
		// After the swap, the list's count follows the new adapter, and a row added to that
		// adapter later shows up in the count as well.
		integrated.swapAdapter(articles);
		assertEquals(2, list.getCount());
		articles.add("three");
		assertEquals(3, list.getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The 800-pixel-high layout has room for all three rows, so there is one child view per
		// article.
		assertEquals(3, list.getChildCount());
	}
}
