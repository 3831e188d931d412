/*
 * Drives the article reader under Robolectric against the test server's loaded content, covering
 * paging, sharing, text size, link taps, audio links and the metered paywall with its log-in
 * screen. Each test opens the reader through open(), which builds the activity from a target URI
 * and start article id and then polls with settle until the current page's web view has loaded
 * data or the activity finishes. Helpers find the current page's fragment by an "article:" plus
 * guid tag and reach its WebView as the first child of the fragment's view. Menu actions are
 * simulated by filling a RoboMenu and dispatching the item whose title matches.
 */
package com.obdaro.android.mln.articles.web;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.recordEventNames;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.paywall.PaywallLoginActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.radio.StreamingAudioService;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.web.browser.WebBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The article reader's jobs through the real activities, against the stand-in server: the Local
 * News subcategory (10/101) is metered and has five articles; local-3 links out, local-4 has an
 * audio link.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {
    /**
     * The cast holds only when the application Robolectric builds is a MobileLocalNews.
     */
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    /**
     * Only newSession hands this list to recordEventNames, so it stays empty in tests that never
     * call newSession.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * An instance-field rule, so JUnit builds a new one for each test; tests read its server for
     * the base URL and for request counts.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same loaded content.
        loadContent();
    }

    /** A new session (with the paywall its settings name), whose events this test collects. */
    private void newSession() {
        // Tests that check events call this before open(), so the reader runs while this session
        // is in place.
        recordEventNames(MLNSession.getNewInstance(app), events);
    }

    /**
     * The category is always "10"; setup() runs the activity through create, start and resume, and
     * the returned controller lets callers reach the activity.
     */
    private ActivityController<ViewArticleStreamSetActivity> open(String subcategory, String guid) throws Exception {
        Intent intent = new Intent(app, ViewArticleStreamSetActivity.class)
                .putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, MlnUri.create("10", subcategory, guid))
                .putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, guid);
        ActivityController<ViewArticleStreamSetActivity> controller =
                Robolectric.buildActivity(ViewArticleStreamSetActivity.class, intent).setup();
        ViewArticleStreamSetActivity activity = controller.get();
        // && binds tighter than ||, so this waits for either finishing or all three checks at
        // once; for an unknown guid the activity finishes and page() is never evaluated.
        settle(() -> activity.isFinishing() || pager(activity).getAdapter() != null && page(activity) != null
                && web(activity).getLastLoadDataWithBaseURL() != null);
        return controller;
    }

    private static ViewPager pager(ViewArticleStreamSetActivity activity) {
        return (ViewPager) activity.findViewById(R.id.articlePager);
    }

    private static WebViewArticlePageFragment page(ViewArticleStreamSetActivity activity) {
        // Looks up the fragment of the article at the pager's current index, for example index 1
        // gives the tag "article:local-2".
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(
                "article:" + activity.getContent().getArticles().get(pager(activity).getCurrentItem()).getGuid());
        // Returns null while the fragment is missing or its view is not yet built, so settle
        // conditions can poll it.
        return fragment != null && fragment.getView() != null ? (WebViewArticlePageFragment) fragment : null;
    }

    private static ShadowWebView web(ViewArticleStreamSetActivity activity) {
        // Expects page() to be non-null and the WebView to be the first child of the fragment's
        // root view.
        return shadowOf((WebView) ((ViewGroup) page(activity).getView()).getChildAt(0));
    }

    private static String shown(ViewArticleStreamSetActivity activity) {
        // Throws when nothing has been loaded yet, so callers wait with settle first.
        return web(activity).getLastLoadDataWithBaseURL().data;
    }

    private void swipe(ViewArticleStreamSetActivity activity) throws Exception {
        // Passing false jumps straight to the next page without a smooth scroll, and the wait then
        // covers the newly shown page loading its data.
        pager(activity).setCurrentItem(pager(activity).getCurrentItem() + 1, false);
        settle(() -> page(activity) != null && web(activity).getLastLoadDataWithBaseURL() != null);
    }

    private static void menu(ViewArticleStreamSetActivity activity, String title) {
        // A fresh menu on each call, filled by the activity's own onCreateOptionsMenu.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Every item whose title matches is selected; a title that matches none selects
            // nothing and raises no error.
            if (title.equals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        // Runs main-thread work that the selection posted, such as starting activities or showing
        // dialogs, before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a link of the page shown. */
    private static void tapLink(ViewArticleStreamSetActivity activity, String url) {
        WebView view = (WebView) ((ViewGroup) page(activity).getView()).getChildAt(0);
        // Marks the last hit as an anchor, so the client treats the URL as a tapped link.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        // The client must claim the URL, meaning the page's own web view does not navigate to it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void opensAtTheArticleFoundByGuidAndRecordsEachSwipe() throws Exception {
        newSession();
        ViewArticleStreamSetActivity activity = open("101", "local-2").get();
        // local-2 is the second article, so the pager starts at index 1 rather than 0.
        assertEquals(1, pager(activity).getCurrentItem());
        assertTrue(shown(activity).contains("Library extends weekend hours"));
        // Opening at an article records no swipe; only moving to another one does.
        assertFalse(events.contains("ArticleSwipeEvent"));

        swipe(activity);
        assertTrue(shown(activity).contains("Council votes on new park"));
        // One swipe gives one swipe event, while views count two: the opened article plus the one
        // swiped to.
        assertEquals(1, events.stream().filter("ArticleSwipeEvent"::equals).count());
        assertEquals(2, events.stream().filter("ArticleViewEvent"::equals).count());

        // A guid absent from the subcategory makes the reader finish instead of showing a page.
        assertTrue(open("101", "no-such-article").get().isFinishing());
    }

    @Test
    public void shareSendsTheArticleLink() throws Exception {
        newSession();
        ViewArticleStreamSetActivity activity = open("101", "local-1").get();
        menu(activity, "Share");
        // The share action starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the article's story page on the test server's base URL.
        assertEquals(standIn.server.getBaseUrl() + "/content/story/local-1.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(events.contains("ShareEvent"));
    }

    @Test
    public void adjustTextMapsTheStoredIndexToItsButtonAndBackAndKeepsIt() throws Exception {
        int[] buttons = {R.id.size1, R.id.size2, R.id.size3, R.id.size4, R.id.size5};
        ViewArticleStreamSetActivity activity = open("101", "local-1").get();
        // Runs one step past the five buttons, so index 5 checks how an out-of-range stored size
        // is handled.
        for (int index = 0; index < 6; index++) {
            MobileLocalNews.getSharedPreferences(app).edit().putInt("ARTICLE_FONT_SIZE_INDEX", index).commit();
            menu(activity, "Adjust Text");
            RadioGroup sizes = (RadioGroup) activity.findViewById(R.id.size1).getParent();
            // Index 0 to 4 check the matching button; index 5 falls back to R.id.size3, the button
            // of index 2.
            assertEquals(index < 5 ? buttons[index] : R.id.size3, sizes.getCheckedRadioButtonId());
        }
        RadioGroup sizes = (RadioGroup) activity.findViewById(R.id.size1).getParent();
        for (int index = 0; index < 5; index++) {
            // Checking a button stores its index and reloads the shown page with it.
            sizes.check(buttons[index]);
            assertEquals(index, MobileLocalNews.getSharedPreferences(app).getInt("ARTICLE_FONT_SIZE_INDEX", -1));
            // The page data ends with a script call taking the index as its last argument, so
            // index 3 gives ", 3);</script>".
            assertTrue(shown(activity).contains(", " + index + ");</script>"));
        }
        // Kept: the next article screen shows the chosen size.
        assertTrue(shown(open("101", "local-2").get()).contains(", 4);</script>"));
    }

    @Test
    public void aLinkOpensTheInAppBrowser() throws Exception {
        // local-3 is the article that links out.
        ViewArticleStreamSetActivity activity = open("101", "local-3").get();
        tapLink(activity, "https://www.example.org/park");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the browser from the captured intent, as the framework would have launched it.
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // The browser's web view is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.org/park", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anAudioLinkStartsTheAudioAndTheDashboardShowsIt() throws Exception {
        // local-4 is the article with the audio link.
        ViewArticleStreamSetActivity activity = open("101", "local-4").get();
        tapLink(activity, "mlnsignal://open?type=audio");
        // The link starts a service rather than an activity, with the start action and the
        // playables to stream.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StreamingAudioService.class.getName(), service.getComponent().getClassName());
        assertEquals(StreamingAudioService.ACTION_START, service.getAction());
        assertNotNull(service.getSerializableExtra(StreamingAudioService.EXTRA_PLAYABLES));
        // Every media source reports a duration of 600000 ms and a 10 ms preparation delay, set
        // before the service builds its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        // Runs the service with flags 0 and start id 1 from the captured intent.
        Robolectric.buildService(StreamingAudioService.class, service).create().startCommand(0, 1);
        // Lets the player's posted work run so the dashboard can update before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard is part of the reader screen, so the reader shows the audio title once
        // playback starts.
        assertTrue(activity.findViewById(R.id.audioTitle).isShown());
    }

    @Test
    public void theFourthNewArticleShowsThePaywallAndItsLogInRefusesUnknownSubscribers() throws Exception {
        newSession();
        ViewArticleStreamSetActivity activity = open("101", "local-1").get();
        swipe(activity);
        // Two swipes from local-1 give three articles seen, still under the meter.
        swipe(activity);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.paywallRoot));
        assertFalse(events.contains("PaywallEvent"));
        // The third swipe is the fourth new article, the first one the metered subcategory blocks.
        swipe(activity);
        // Runs posted work so the paywall fragment added for that page is in the manager before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.paywallRoot));
        assertTrue(events.contains("PaywallEvent"));

        // Learn More leads to the log-in screen, captured here as the next started activity.
        activity.findViewById(R.id.learnMoreButton).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PaywallLoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<PaywallLoginActivity> loginScreen = Robolectric.buildActivity(PaywallLoginActivity.class, login).setup();
        PaywallLoginActivity screen = loginScreen.get();
        Button logIn = (Button) screen.findViewById(R.id.loginButton);
        EditText username = (EditText) screen.findViewById(R.id.paywallUsername);
        EditText password = (EditText) screen.findViewById(R.id.paywallPassword);
        // An empty field: its hint shows and Log In asks nothing.
        username.setText("reader@example.org");
        // With the password still empty, the button turns disabled and no request goes to the
        // server.
        logIn.performClick();
        assertFalse(logIn.isEnabled());
        assertEquals("Password", password.getHint().toString());
        assertEquals(0, standIn.server.count("/paywall/"));
        // A sign-in the stand-in refuses.
        password.setText("secret");
        // With both fields filled, one request goes out; the server refuses it and an alert shows
        // the failure message.
        logIn.performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, standIn.server.count("/paywall/"));
        assertEquals(app.getString(R.string.paywall_login_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Refused again while the screen is in the background: back on it, the user can retry.
        logIn.performClick();
        loginScreen.pause();
        // Waits for the second request and for the fields to be enabled again, showing the refused
        // request has been handled.
        settle(() -> standIn.server.count("/paywall/") == 2 && username.isEnabled());
        loginScreen.resume();
        // After resuming, Log In is enabled again, so the user can retry.
        assertTrue(logIn.isEnabled());
    }

    @Test
    public void withoutAPaywallNoArticleShowsIt() throws Exception {
        // Removes this stored setting before the session is created, so the new session is built
        // without a paywall.
        MobileLocalNews.getSharedPreferences(app).edit().remove("100142").commit();
        newSession();
        ViewArticleStreamSetActivity activity = open("101", "local-1").get();
        // Four swipes reach the fifth article, one past the point where the metered case shows the
        // paywall.
        for (int i = 0; i < 4; i++) {
            swipe(activity);
        }
        assertNull(activity.getFragmentManager().findFragmentById(R.id.paywallRoot));
    }
}
