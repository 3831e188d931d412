/*
 * Runs the app under Robolectric as a scripted session. start() sets the device state from system
 * properties and launches the launcher activity; then, for each step, it calls perform, settle and
 * report in that order. mStack models the task: it is a list of ActivityControllers whose last
 * entry is the foreground screen, and launch, end and handOver move activities through their
 * lifecycles on it. mServices holds one controller per running service class, and mTabs holds the
 * child activity each TabActivity shows. handOver turns the intents the app queued with
 * Robolectric into started activities and services and ends finished ones. settle repeats handOver
 * with the main looper until the app is quiet, and report prints and clears what accumulated, then
 * draws the top window to a PNG.
 */
package com.obdaro.android.mln;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.mln.video.MediaDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app under Robolectric against the stand-in server, does the device's part
 * (starting activities and services, lifecycles, touches, the menu, back, a TabActivity's tabs,
 * scrolling a list to a row) and performs the steps of -Dsteps, separated by spaces or ";":
 * tap:TEXT (a view, or a link in a web page; tap:@ID a view by its id), type:HINT=TEXT, menu:TITLE,
 * back, swipe, scroll, open:mln://..., push:mln://... (a push message, whose notification is tapped),
 * start:ActivityClass[?EXTRA_NAME=VALUE&...], restart, wait:SECONDS. After the launch and each step
 * it prints what was started, the app's log from level INFO up, the screen's activity, title, menu
 * and texts, what each WebView loaded, and saves target/screens/NN.png.
 *
 *   mvn -q test -Dtest=StartApp -Dsteps="tap:News back menu:Settings" [-Dstyle=featured_stories]
 *
 * -DappId=1042 runs the app as built under that app id (1042: the test app); -Dlocation=LAT,LON
 * gives the app the location permission and the device that fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi",
        shadows = {StartApp.ShadowBackActivity.class, MediaDevice.Player.class, MediaDevice.Screen.class})
public class StartApp {
    /** Back as the device does it: the fragment back stack first, then the activity ends. */
    @Implements(Activity.class)
    public static class ShadowBackActivity extends ShadowActivity {
        /**
         * The real activity this shadow belongs to; both methods below act on it directly.
         */
        @RealObject
        private Activity mActivity;

        /**
         * Once the fragment state is saved, a back-stack pop is not allowed, so the activity
         * finishes. Otherwise it finishes only when popBackStackImmediate found nothing to pop.
         */
        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = mActivity.getFragmentManager();
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
                mActivity.finish();
            }
        }

        /** A tab's activity (its parent set) is its TabActivity's child, as the device attaches it. */
        @Override
        public void callAttach(Intent intent, android.os.Bundle state, Object nonConfig, Configuration config) {
            // The parent is set only for tab children, through setParent in showTab before the
            // controller attaches. Copying it into mParent makes the real getParent() return the
            // TabActivity, and the child's window is given the TabActivity's window as its
            // container.
            super.callAttach(intent, state, nonConfig, config);
            if (getParent() != null) {
                ReflectionHelpers.setField(Activity.class, mActivity, "mParent", getParent());
                mActivity.getWindow().setContainer(getParent().getWindow());
            }
        }
    }

    // Index 0 is the task root and the last entry is the foreground activity. Entries below the
    // top have been stopped, so end skips their pause and stop.
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    // Keyed by service class, so a second start of a running class reuses its controller and only
    // delivers another startCommand.
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    /** The activity of the tab each TabActivity shows. */
    private final Map<Activity, ActivityController<? extends Activity>> mTabs = new HashMap<>();
    // Lines printed as "started:" by the next report, which then empties the list.
    private final List<String> mStarted = new ArrayList<>();
    // Filled by the session recorder and printed and emptied by report. The list is wrapped with
    // Collections.synchronizedList, so each add and clear takes one lock.
    private final List<String> mRecorded = Collections.synchronizedList(new ArrayList<>());
    private MobileLocalNews mApp;
    @Rule
    public final StandInServerRule mStandIn = new StandInServerRule();
    // Index in ShadowLog's list up to which entries were already printed, so each report shows
    // only the newer ones.
    private int mLogsShown = 0;
    // The clipboard text last printed; report prints the clipboard again only when its text
    // differs from this.
    private String mClip;

    @Test
    public void start() throws Exception {
        mApp = (MobileLocalNews) RuntimeEnvironment.getApplication();
        // The tester's settings (the settings host is the stand-in server's): the front page
        // style of -Dstyle if given.
        MobileLocalNews.getSharedPreferences(mApp).edit()
                .putString(AdvancedSettingsFragment.PREFS_TESTER_FRONT_PAGE_STYLE, System.getProperty("style", "")).commit();
        // The device's location: with -Dlocation=LAT,LON the app holds the location permission
        // and the device has that fix.
        if (System.getProperty("location") != null) {
            // The value is split at commas, so "52.5,13.4" gives latitude 52.5 and longitude 13.4;
            // a value without a comma fails at at[1].
            String[] at = System.getProperty("location").split(",");
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        if (System.getProperty("appId") != null) {
            // setAppId writes the id by reflection before a new session is created. The watch call
            // below then attaches to that new instance through getExistingInstance.
            StandInServerRule.setAppId(System.getProperty("appId"));
            MLNSession.getNewInstance(mApp);
        }
        // Replaces HttpRequest's connection factory; the rule's after() puts back the default one.
        mStandIn.routeGistHost();
        // The device plays the media it is given as it reads them (MediaDevice).
        ShadowMediaPlayer.setMediaInfoProvider(MediaDevice::read);
        // Old screenshots are deleted, so the directory holds only this run's numbered files.
        File screens = new File("target/screens");
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        System.out.println("stand-in server: " + mStandIn.server.getBaseUrl());
        // The recorder is attached before the launch, so events of the first screen are reported
        // under step 0.
        watch(MLNSession.getExistingInstance(mApp));
        launch(launcherIntent());
        settle();
        report(0, "start");
        // Splits at a ";" with optional spaces around it, or at whitespace followed by a step
        // keyword that ends at a word boundary; the lookahead keeps the keyword. So "tap:Top News
        // back" gives "tap:Top News" and "back", because the space inside the text precedes no
        // keyword. An empty property yields one empty string, which is skipped. Report numbers
        // follow the array index, so skipped empty parts leave gaps in the screenshot numbers.
        String[] steps = System.getProperty("steps", "").trim().split("\\s*;\\s*|\\s+(?=(tap|type|menu|back|swipe|scroll|open|push|start|restart|wait)\\b)");
        for (int i = 0; i < steps.length; i++) {
            if (!steps[i].isEmpty()) {
                perform(steps[i]);
                settle();
                report(i + 1, steps[i]);
            }
        }
    }

    /** The events the session records are printed with the step that made them. */
    private void watch(MLNSession session) {
        StandInServerRule.recordEventNames(session, mRecorded);
    }

    // The package manager's launch intent carries the launcher activity as its component, which
    // launch reads. NEW_TASK is added as a home screen would add it.
    private Intent launcherIntent() {
        return mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // ------------------------------------------------------------ steps

    private void perform(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        // Only steps that start a screen can run when the stack is empty; they never use top,
        // which is null in that case.
        if (mStack.isEmpty() && !step.startsWith("start:") && !step.startsWith("open:") && !step.startsWith("push:") && !step.equals("restart")) {
            throw new AssertionError("The app has ended: no screen for " + step);
        }
        Activity top = mStack.isEmpty() ? null : top();
        if (step.startsWith("tap:")) {
            // The text is looked up first among views (including rows reached by scrolling a list)
            // and only then among links in web pages.
            View view = find(arg);
            if (view == null && !tapLink(top.getWindow().getDecorView(), arg)) {
                throw new AssertionError("Nothing shows \"" + arg + "\"");
            } else if (view != null) {
                // A view in a list or scroll view is scrolled into view first.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                tap(view);
            }
        } else if (step.startsWith("type:")) {
            // The hint is the text before the first "=", and the text to type is the rest:
            // "type:Search=pizza" types "pizza" into the field hinted "Search". Without "=",
            // Math.max gives an empty hint and the whole argument is typed.
            String hint = arg.substring(0, Math.max(0, arg.indexOf('=')));
            View field = findField(top.getWindow().getDecorView(), hint);
            if (field == null) {
                throw new AssertionError("No field \"" + hint + "\"");
            }
            ((TextView) field).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("restart")) {
            // The process ends and starts anew: its screens and services end; the new process
            // installs Sentry's handler and starts a new session from the stored settings, as
            // MobileLocalNews.onCreate does.
            int last = mStack.size() - 1;
            // Screens end from the top down. Only the top one is still resumed, so it alone gets
            // pause and stop before destroy.
            for (int i = last; i >= 0; i--) {
                end(mStack.remove(i), i != last);
            }
            for (ServiceController<? extends Service> service : mServices.values()) {
                service.destroy();
            }
            mServices.clear();
            // The restart also replaces the exception handler and the session, then launches the
            // launcher activity again.
            MLNSession.installSentryUnhandledExceptionHandler(mApp);
            watch(MLNSession.getNewInstance(mApp));
            launch(launcherIntent());
        } else if (step.startsWith("menu:")) {
            // The menu is built fresh, as shownMenu does for the device. If several entries share
            // the title, the last one wins.
            Menu menu = shownMenu(top);
            MenuItem chosen = null;
            for (int i = 0; i < menu.size(); i++) {
                if (arg.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                    chosen = menu.getItem(i);
                }
            }
            if (chosen == null) {
                throw new AssertionError("No menu entry " + arg + " in " + menuTitles(top));
            }
            // Dispatching through the options-panel feature reaches the activity's
            // onOptionsItemSelected, as a tap in the menu does.
            top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
        } else if (step.equals("back")) {
            // A dialog of the top activity takes back before the activity does.
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                // A TabActivity's back goes to its tab's activity, whose window has the focus.
                (mTabs.containsKey(top) ? mTabs.get(top).get() : top).onBackPressed();
            }
        } else if (step.equals("swipe")) {
            ViewPager pager = findShown(top.getWindow().getDecorView(), ViewPager.class);
            if (pager == null) {
                throw new AssertionError("No pager on " + top.getClass().getSimpleName());
            }
            // Moves one page to the right without animation, so the pager's scroll position is
            // final before settle runs.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (step.equals("scroll")) {
            // A finger moves the list on the screen up by its height.
            AbsListView list = findShown(top.getWindow().getDecorView(), AbsListView.class);
            if (list == null) {
                throw new AssertionError("No list on " + top.getClass().getSimpleName());
            }
            // Scrolls the content by one full list height.
            list.scrollListBy(list.getHeight());
        } else if (step.startsWith("open:")) {
            // CLEAR_TASK makes launch end every screen before the launcher activity starts with
            // the target in its extras.
            launch(launcherIntent().putExtra(MlnUri.MLN_OPEN_URI_KEY, arg)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else if (step.startsWith("push:")) {
            // The push service delivers a message for the target; the user taps its notification.
            NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification list is emptied first, so the first entry read afterwards comes
            // from this message.
            notifications.cancelAll();
            // The app's message receiver gets the message with its title and URL inside JSON
            // extras; the argument is inserted into the JSON unchanged.
            mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApp.getPackageName())
                    .putExtra("content", "{\"title\":\"News for " + arg + "\"}")
                    .putExtra("attributes", "{\"url\":\"" + arg + "\"}"));
            // Idling the main looper runs the receiver, so its notification is posted before the
            // list is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            // With no notification, the step records "notification none" and starts nothing.
            mStarted.add("notification " + (shown.isEmpty() ? "none" : shadowOf(shown.get(0)).getContentText()));
            if (!shown.isEmpty()) {
                // The saved intent is the one the notification's PendingIntent wraps, so launching
                // it does what tapping the notification does.
                launch(shadowOf(shown.get(0).contentIntent).getSavedIntent());
            }
        } else if (step.startsWith("start:")) {
            String[] name = arg.split("\\?", 2);
            for (ActivityInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // A manifest entry matches by its full name or by a suffix after a dot; the first
                // match in the manifest's order is started.
                if (info.name.equals(name[0]) || info.name.endsWith("." + name[0])) {
                    launch(withExtras(new Intent().setClassName(mApp, info.name), name.length > 1 ? name[1] : ""));
                    return;
                }
            }
            throw new AssertionError("No activity " + arg + " in the manifest");
        } else if (step.startsWith("wait:")) {
            // "wait:1.5" gives 1500 ms. Each round advances the looper clock by 100 ms and sleeps
            // 100 ms of real time, so the app's clock keeps pace with its background threads.
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                handOver();
                Thread.sleep(100);
            }
        } else {
            throw new AssertionError("Unknown step " + step);
        }
    }

    /**
     * The extras of start:Activity?EXTRA_NAME=VALUE&...: each named by the activity's constant, an
     * mln:// value as an MlnUri, a number as an int.
     */
    private static Intent withExtras(Intent intent, String query) throws Exception {
        // The class comes from the intent's component, because each extra's key is read from one
        // of its public static fields.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        for (String pair : query.isEmpty() ? new String[0] : query.split("&")) {
            String key = (String) type.getField(pair.substring(0, pair.indexOf('='))).get(null);
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("mln:")) {
                intent.putExtra(key, MlnUri.parse(value).get());
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** A click where the view takes clicks, else a touch at its middle, as a finger does. */
    private void tap(View view) {
        // The search climbs from the view through its ancestors. The first one with a click
        // listener is clicked, or the first row of an AdapterView that has an item click listener
        // gets an item click at its position.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // With no listener on the way up, a down and an up event go to the root at the view's
        // centre in window coordinates. A view at (20, 100) sized 80×40 is touched at (60, 120).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, well under the long-press timeout, so it
        // reads as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // ------------------------------------------------------------ the device's part

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // The intent is recorded first, so it is reported even when the activity finishes in
        // onCreate.
        mStarted.add("activity " + intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // CLEAR_TASK ends the whole stack from the top down. Otherwise the current top only pauses
        // while the new activity is created.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            int top = mStack.size() - 1;
            for (int i = top; i >= 0; i--) {
                end(mStack.remove(i), i != top);
            }
        } else if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Only an activity launched onto an empty stack is the task root.
        shadowOf(controller.get()).setIsTaskRoot(mStack.isEmpty());
        controller.create();
        // The services that the screen asked for as it was created start before its later work.
        startServices();
        // An activity that finished during onCreate is destroyed and never pushed, and the screen
        // below it resumes again.
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).resume();
            }
            return;
        }
        // The new activity is resumed and visible before the old top saves its state and stops,
        // the order the device follows.
        controller.start().postCreate(null).resume().visible();
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).saveInstanceState(new android.os.Bundle()).stop();
        }
        mStack.add(controller);
    }

    // A TabActivity's child is ended first. When stopped is true the controller was already
    // stopped, so it only gets destroyed.
    private void end(ActivityController<? extends Activity> controller, boolean stopped) {
        ActivityController<? extends Activity> tab = mTabs.remove(controller.get());
        if (tab != null) {
            end(tab, false);
        }
        if (!stopped) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** Starts what the app asked to start, and ends what finished. */
    private boolean handOver() throws Exception {
        boolean changed = false;
        ShadowApplication app = shadowOf(mApp);
        // Robolectric hands the latest first; the device starts them in the order asked.
        List<Intent> activities = new ArrayList<>();
        // Inserting each intent at index 0 reverses Robolectric's latest-first order.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            activities.add(0, intent);
        }
        for (Intent intent : activities) {
            if (intent.getComponent() == null) {
                // Another app's screen (a chooser, a dialer ...): the device shows it, the app goes on.
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                mStarted.add("activity outside the app " + intent.toUri(0)
                        + (inner != null ? " for " + inner.toUri(0) : ""));
                continue;
            }
            launch(intent);
            changed = true;
        }
        changed |= startServices();
        // A finishing tab child is passed to finishFromChild, which by default finishes the
        // TabActivity. The stack loop below then ends it in the same pass.
        for (Map.Entry<Activity, ActivityController<? extends Activity>> tab : mTabs.entrySet()) {
            if (tab.getValue().get().isFinishing()) {
                tab.getKey().finishFromChild(tab.getValue().get()); // a tab's finish ends its TabActivity
            }
        }
        // The loop walks from the top down. A finished activity below the top is ended without
        // touching the rest; when the top is the one finished, the new top is restarted and
        // resumed. For example, in [A, B], B finishing gives B paused, stopped and destroyed, then
        // A restarted.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                boolean wasTop = i == mStack.size() - 1;
                end(mStack.remove(i), !wasTop);
                if (wasTop && !mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        // showTab is evaluated before the ||, so it runs even when something already changed.
        return showTab() || changed;
    }

    /**
     * The TabHost's part for a TabActivity on screen: Robolectric's TabHost keeps the tabs' specs,
     * each with its indicator as its child, and starts no tab. The indicators go into the screen's
     * tab bar, where a tap switches tabs, and the current tab's activity is started from its
     * intent, its window shown in the tab content.
     */
    private boolean showTab() throws Exception {
        // Tab work happens only for a TabActivity in the foreground.
        if (mStack.isEmpty() || !(top() instanceof TabActivity)) {
            return false;
        }
        TabActivity tabs = (TabActivity) top();
        final TabHost host = tabs.getTabHost();
        TabWidget bar = host.getTabWidget();
        ViewGroup content = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
        // Returns without work when the layout has no tab bar or tab content, or no tab exists
        // yet.
        if (bar == null || content == null || bar.getTabCount() + host.getChildCount() == 0) {
            return false;
        }
        // After the first pass the host has no children left, so later calls skip this loop. Each
        // indicator keeps the bar index it got: the first one moved into an empty bar switches to
        // tab 0.
        while (host.getChildCount() > 0) {
            View indicator = host.getChildAt(0);
            host.removeViewAt(0);
            bar.addView(indicator);
            final int index = bar.getTabCount() - 1;
            indicator.setOnClickListener(v -> host.setCurrentTab(index));
        }
        Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<? extends Activity> shown = mTabs.get(tabs);
        // The same intent object means this tab is already shown. A tap that switched tabs yields
        // another spec's intent, so the old child ends and the new one starts.
        if (shown != null && shown.getIntent() == intent) {
            return false;
        } else if (shown != null) {
            end(shown, false);
        }
        mStarted.add("tab activity " + intent);
        // The child is built by reflection, so its parent can be set before the controller
        // attaches it, which ShadowBackActivity.callAttach relies on.
        Activity child = (Activity) Class.forName(intent.getComponent().getClassName()).getConstructor().newInstance();
        shadowOf(child).setParent(tabs);
        ActivityController<? extends Activity> tab = ActivityController.of(child, intent);
        // The child is not made visible on its own; instead its decor view is placed in the tab
        // content.
        tab.create().start().postCreate(null).resume();
        mTabs.put(tabs, tab);
        content.removeAllViews();
        content.addView(tab.get().getWindow().getDecorView());
        // Keeps the bar's highlighted tab in line with the host's current tab.
        bar.setCurrentTab(host.getCurrentTab());
        return true;
    }

    /** Starts the services that the app asked for, in the order asked. */
    private boolean startServices() throws Exception {
        List<Intent> services = new ArrayList<>();
        // Reversed into the order the services were asked for, as in handOver.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            services.add(0, intent);
        }
        for (Intent intent : services) {
            mStarted.add("service " + intent);
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // One controller is kept per service class. onCreate is called only when the class is
            // not yet running.
            ServiceController<? extends Service> service = mServices.get(type);
            if (service == null) {
                // Created and started at once, as the device queues both: nothing else runs between.
                service = Robolectric.buildService(type.asSubclass(Service.class), intent);
                service.get().onCreate();
                mServices.put(type, service);
            }
            // The start id is mStarted's current size, which is at least 1 because the line was
            // just added.
            service.withIntent(intent).startCommand(0, mStarted.size());
            // A service that stopped itself during onStartCommand is destroyed and forgotten, so
            // its next start creates it anew.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                mServices.remove(type);
            }
        }
        return !services.isEmpty();
    }

    /** Runs the main looper and waits for the app's background work until nothing moves. */
    private void settle() throws Exception {
        // Gives up after 20 s of real time, and stops at once when no activity is left.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Starting at -1 makes the first round always busy, so the loop runs at least nine rounds
        // before it counts eight quiet ones.
        int requests = -1;
        while (quiet < 8 && System.currentTimeMillis() < end && !mStack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A round is busy when handOver changed something, when either executor has active
            // threads, or when the server's request count moved since the last round.
            boolean busy = handOver()
                    || ((ThreadPoolExecutor) mApp.getSharedExecutor()).getActiveCount() > 0
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                    || requests != mStandIn.server.getRequests().size();
            requests = mStandIn.server.getRequests().size();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    // ------------------------------------------------------------ what the screen shows

    private void report(int number, String step) throws Exception {
        System.out.println();
        System.out.println("== " + number + ". " + step);
        for (String started : mStarted) {
            System.out.println("started: " + started);
        }
        // Everything printed is cleared, so each report shows only what happened since the one
        // before.
        mStarted.clear();
        if (!mRecorded.isEmpty()) {
            System.out.println("recorded: " + mRecorded);
            mRecorded.clear();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(mLogsShown, logs.size())) {
            if (item.type >= Log.INFO) {
                // Android's log levels run from VERBOSE 2 to ASSERT 7, so type minus 2 indexes the
                // letters: INFO 4 gives 'I' and ERROR 6 gives 'E'.
                System.out.println("log: " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
            }
        }
        mLogsShown = logs.size();
        if (mStack.isEmpty()) {
            System.out.println("no activity: the app has ended");
            return;
        }
        Activity top = top();
        ActionBar bar = top.getActionBar();
        // The title shows unless there is no action bar, it is hidden, or its display options lack
        // the title flag.
        String title = bar == null || !bar.isShowing() ? "(no action bar)"
                : (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) == 0 ? "(logo only)" : String.valueOf(bar.getTitle());
        System.out.println("activity: " + top.getClass().getName() + "  title: " + title
                + "  (stack: " + mStack.size() + ")");
        System.out.println("menu: " + menuTitles(top));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
        if (clip != null && !clip.equals(mClip)) {
            System.out.println("clipboard: " + clip);
            mClip = clip;
        }
        for (ServiceController<? extends Service> service : mServices.values()) {
            System.out.println("service running: " + service.get().getClass().getName());
        }
        View root = top.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("texts: " + texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog: " + dialogTexts);
        }
        // The step number is padded to two digits, so step 3 saves "03.png". A decor view not yet
        // laid out has zero size and yields no picture.
        File png = new File(String.format("target/screens/%02d.png", number));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }
    }

    // Walks the tree depth-first and skips hidden views together with their subtrees.
    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only the shown pager page has a left edge equal to the pager's scrollX: with 360-pixel
        // pages, the page at 360 counts when scrollX is 360.
        if (view.getParent() instanceof ViewPager && view.getLeft() != ((View) view.getParent()).getScrollX()) {
            return; // a page of a pager beside the one shown
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String loaded = web.getLastLoadedUrl();
            // Without a loaded URL, the data of the last data load is shown in abbreviated form.
            // When nothing was loaded at all, the entry reads "[web null]".
            if (loaded == null && web.getLastLoadDataWithBaseURL() != null) {
                loaded = "data: " + abbreviate(web.getLastLoadDataWithBaseURL().data);
            } else if (loaded == null && web.getLastLoadData() != null) {
                loaded = "data: " + abbreviate(web.getLastLoadData().data);
            }
            texts.add("[web " + loaded + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                texts.add("[field " + ((EditText) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static String abbreviate(String data) {
        // Drops the head element and all tags, then collapses whitespace. A text over 160
        // characters keeps its first 120 and last 40 with " ... " between, so 500 characters
        // become 165.
        String plain = data.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return plain.length() > 160 ? plain.substring(0, 120) + " ... " + plain.substring(plain.length() - 40) : plain;
    }

    /** A tap on the link showing TEXT in a web page on the screen: its web view is given the URL. */
    private boolean tapLink(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof WebView && view.isShown()) {
            ShadowWebView web = shadowOf((WebView) view);
            String data = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : "";
            // Only data loaded with a base URL is searched. The optional backslashes also match
            // markup with escaped quotes and slash, as in `<a href=\"x\">News<\/a>`. The link text
            // must equal TEXT exactly.
            Matcher link = Pattern.compile("<a href=\\\\?\"([^\"\\\\]*)\\\\?\"[^>]*>" + Pattern.quote(text) + "<\\\\?/a>").matcher(data);
            if (link.find()) {
                // The hit-test result is set first, so code asking the WebView for it sees this
                // anchor. The URL loads only when the client does not take it over.
                web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link.group(1)));
                if (!web.getWebViewClient().shouldOverrideUrlLoading((WebView) view, link.group(1))) {
                    ((WebView) view).loadUrl(link.group(1));
                }
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View findField(View view, String hint) {
        // The first shown field in depth-first order whose hint equals the text is returned. A
        // field without a hint compares as "null".
        if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findField(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(String text) {
        // "@name" is resolved to an id in the app's package and looked up in the tab child's
        // window before the top window.
        if (text.startsWith("@")) {
            // A view by its id, for a text that changes from run to run (in the tab's own window first).
            int id = mApp.getResources().getIdentifier(text.substring(1), "id", mApp.getPackageName());
            View inTab = mTabs.containsKey(top()) ? mTabs.get(top()).get().findViewById(id) : null;
            return inTab != null ? inTab : top().findViewById(id);
        }
        // A dialog of the top activity is searched before the screen. Only when neither shows the
        // text are the lists scrolled, in the dialog when there is one, else in the screen.
        Dialog dialog = dialog();
        View found = dialog != null ? find(dialog.getWindow().getDecorView(), text) : null;
        found = found != null ? found : find(top().getWindow().getDecorView(), text);
        return found != null ? found : scrollTo(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
    }

    /** A list on the screen scrolled down, then up, half its height at a time, until a row shows TEXT. */
    private View scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView && view.getHeight() > 0) {
            // Each list is scrolled down to its end and then up to its start, half its height at a
            // time. A list without the text ends at its top; a list with it stays where the row
            // showed.
            for (int direction = 1; direction >= -1; direction -= 2) {
                while (view.canScrollVertically(direction)) {
                    ((AbsListView) view).scrollListBy(direction * view.getHeight() / 2);
                    View found = find(view, text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollTo(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewPager
                && view.getLeft() != ((View) view.getParent()).getScrollX()) {
            return null;
        }
        // A TextView matches by its exact text and any view by its content description; a missing
        // description compares as "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Returns the first shown view of the type in depth-first order, or null.
    private <T extends View> T findShown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findShown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing dialog of the foreground activity: another activity's dialog lies behind it. */
    private Dialog dialog() {
        // The context chain of the latest dialog is unwrapped until an Activity or a non-wrapper
        // is reached. A showing dialog is returned only when that owner is the top activity, or
        // when the chain ends in null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (owner == null || owner == top()) ? dialog : null;
    }

    /** The options menu as the device shows it: empty where the activity's panel says no. */
    private static Menu shownMenu(Activity activity) {
        // The menu is rebuilt on each call. onPreparePanel runs only if onCreatePanelMenu returned
        // true, and either refusal yields an empty menu.
        Menu menu = new RoboMenu(activity);
        boolean shown = activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return shown ? menu : new RoboMenu(activity);
    }

    // The titles in menu order, as both report and the menu step's error message print them.
    private static List<String> menuTitles(Activity activity) {
        Menu menu = shownMenu(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }
}
