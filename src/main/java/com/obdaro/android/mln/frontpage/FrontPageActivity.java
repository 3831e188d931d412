/*
 * Hosts the front page. It places CategorySelectorFragment in the content area, connects the alert
 * controller to the menu and the content bus, and hides the alert bar while the audio dashboard is
 * visible. A launcher start records either a push open or a front page open, and every resume
 * records a front page view. The fragment is refreshed again when navigation becomes available.
 * Push targets open as a back stack: front page, then category, then the article when both
 * subcategory and article are known.
 */
package com.obdaro.android.mln.frontpage;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.NavigationDependentActivity;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.bus.subcategory.SubcategoryVisibleEvent;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.radio.AudioDashboardFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.settings.SettingsFragment;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.squareup.otto.Bus;

public class FrontPageActivity extends NavigationDependentActivity
        implements AlertController.AlertBarDelegate, AlertController.PushActionHandler,
        AudioDashboardFragment.DashboardVisibleListener
{
    private ActionBar mActionbar = null;
    private AlertController mAlertController = null;
    private boolean mHasPushCat = false;
    private static final String TAG = FrontPageActivity.class.getSimpleName();
    private CategorySelectorFragment mFragment;
    /**
     * True while the audio dashboard is shown; shouldShowAlertBar reads it.
     */
    private boolean mAudioBarOut = false;

    /**
     * The front page reports the fixed id "0" and the name "Front Page" for both category and
     * subcategory.
     */
    @Override
    public String getCategoryId() {
        return "0";
    }

    @Override
    public String getCategoryName() {
        return "Front Page";
    }

    @Override
    public String getSubcategoryId() {
        return "0";
    }

    @Override
    public String getSubcategoryName() {
        return "Front Page";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An expiring session returns before any layout, alert controller or fragment is set up.
        if(isExpiring()) {
            Log.d(TAG, "onCreate: Expiring session so skipping front page creation");
            return;
        }
        // A start from the launcher opens the app: at the front page, or at a push's target, with
        // which its notification starts the launcher.
        if (savedInstanceState == null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // Strings.nullToEmpty keeps recordAppOpen from receiving null when the intent carries
            // no target.
            recordAppOpen(Strings.nullToEmpty(getIntent().getStringExtra(MlnUri.MLN_OPEN_URI_KEY)));
        }
        setContentView(R.layout.frontpage_layout);
        mAlertController = new AlertController(this, getContentWarden(),
                                               savedInstanceState, this, this);
        mActionbar = getActionBar();
        mActionbar.setDisplayShowHomeEnabled(true);
        final String appName = MobileLocalNews.getAppName();
        // Names of up to 12 characters become the title; longer names hide the title, leaving the
        // logo enabled below.
        if(appName.length() <= 12) {
            mActionbar.setTitle(appName);
        } else {
            mActionbar.setDisplayShowTitleEnabled(false);
        }
        mActionbar.setDisplayUseLogoEnabled(true);
        // Every create that gets this far, recreation included, replaces the content area with a
        // new fragment.
        mFragment = CategorySelectorFragment.create(getAdNetworkFillOption());
        FragmentManager manager = getFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        tx.replace(R.id.content, mFragment);
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tx.commit();
        // The dashboard is looked up by tag in the layout set above, and this activity becomes its
        // visibility listener.
        AudioDashboardFragment audioDashboard = (AudioDashboardFragment)
                    manager.findFragmentByTag(getString(R.string.audio_dashboard));
        audioDashboard.setVisibilityListener(this);
    }

    private void recordAppOpen(final String target) {
        final MLNSession session = getSession();
        final Optional<MlnUri> uri = MlnUri.parse(target);
        // A push open is recorded only when the target parses to a uri that names a category; any
        // other target counts as a front page open.
        session.recordEvent(uri.isPresent() && uri.get().getCategoryId().isPresent()
                ? session.getEventFactory().createPushAppOpenEvent(target)
                : session.getEventFactory().createFrontPageOpenEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Null when onCreate returned early for an expiring session.
        if (mAlertController != null) {
            mAlertController.onCreateOptionsMenu(this, menu);
        }
        // The item has id 0; onOptionsItemSelected matches it by its title string, not by id.
        menu.add(0, 0, Menu.CATEGORY_SECONDARY,"Settings")
        .setTitle(getResources().getString(R.string.settings_menu))
        .setIcon(R.drawable.menu_gear)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The alert controller gets the first chance; only an item it leaves unclaimed, with the
        // settings title, opens settings.
        boolean result = mAlertController.onOptionsItemSelected(item);
        if(!result &&
                getResources().getString(R.string.settings_menu).equals(item.getTitle())) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            // Settings replaces the whole android.R.id.content area and goes on the back stack.
            // The up arrow set below marks this state for onBackPressed.
            tx.replace(android.R.id.content, new SettingsFragment());
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            tx.addToBackStack("settings");
            tx.commit();
            result = true;
            Preconditions.checkNotNull(getActionBar(), "Frontpage is always supposed to have the action bar")
                    .setDisplayHomeAsUpEnabled(true);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        boolean requireSupercall = false;
        final ActionBar actionBar = Preconditions.checkNotNull(getActionBar(),
                                                 "FrontPage is always supposed to have the ActionBar");
        // The up arrow is set only when settings opens. Back clears it and then lets the
        // superclass pop the settings transaction.
        if( (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            requireSupercall = true;
            handled = true;
        }
        // Otherwise the audio dashboard may consume back; when it does not, the default back
        // behaviour runs.
        if(!handled) {
            FragmentManager fragmentManager = getFragmentManager();
            Preconditions.checkNotNull(fragmentManager, "Wasn't able to retrieve the fragment manager");
            final Fragment audioFragment = fragmentManager.findFragmentByTag(getString(R.string.audio_dashboard));
            if(audioFragment != null && audioFragment instanceof AudioDashboardFragment) {
                final AudioDashboardFragment dashfrag = (AudioDashboardFragment) audioFragment;
                handled = dashfrag.onBackPressed();
            }
        }
        if(!handled || requireSupercall) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final Bus contentBus = getContentBus();
        // The alert controller listens on the content bus only between resume and pause.
        mAlertController.unregister(contentBus);
    }

    @Override
    protected void onNavigationAvailable() {
        launchUserPopups();
        if(mFragment instanceof CategorySelectorFragment) {
            // Refreshing here lets categories that arrive with navigation reach the list without
            // waiting for the next resume.
            mFragment.contentUpdated();
        }
        preparedForAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Bus contentBus = getContentBus();
        mAlertController.register(contentBus);
        if(!isExpiring()) {
            // The app-wide stopwatch, if running, is stopped and its elapsed milliseconds logged;
            // once stopped, later resumes skip this.
            if(MobileLocalNews.STOPWATCH != null
                    && MobileLocalNews.STOPWATCH.isRunning()) {
                MobileLocalNews.STOPWATCH.stop();
                Log.d(
                "LoadingTimer",
                "FrontPage visible: "
                + MobileLocalNews.STOPWATCH.elapsed(java.util.concurrent.TimeUnit.MILLISECONDS));
            }
            MLNSession session = getSession();
            // A view event is recorded on every resume of a session that is not expiring, in
            // addition to the open event from onCreate.
            Event event = session.getEventFactory()
                    .createFrontPageViewEvent();
            session.recordEvent(event);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mAlertController.onSaveInstanceState(outState);
    }

    @Override
    public void processSubcategoryVisibleEvent(
    final SubcategoryVisibleEvent event) {
        //Nothing to do here
    }

    @Override
    public boolean shouldShowAlertBar() {
        // The alert bar stays hidden while the audio bar is out.
        return !mAudioBarOut;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Showing the dashboard also dismisses any current alert.
        if(visible) {
            mAlertController.dismissAlert(this);
        }
        mAudioBarOut = visible;
    }

    /**
     * Both push handlers build the same stack, start it, and report the push as handled.
     */
    @Override
    public boolean handlePushCategory(final Context context,
                                      final MlnUri targetUri) {
        TaskStackBuilder stackBuilder = getIntentStack(context, targetUri);
        stackBuilder.startActivities();
        return true;
    }

    @Override
    public boolean handlePushArticle(final Context context,
                                     final MlnUri targetUri) {
        TaskStackBuilder stackBuilder = getIntentStack(context, targetUri);
        stackBuilder.startActivities();
        return true;
    }

    /**
     * Adds the front page, then the category when the uri has a category id, then the article only
     * when subcategory and article guid are both present. For example, a uri with category and
     * subcategory but no article yields two activities, and a null uri yields only the front page.
     */
    private TaskStackBuilder getIntentStack(final Context context, final MlnUri uri) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent fpIntent = new Intent(context, FrontPageActivity.class);
        stackBuilder.addNextIntent(fpIntent);
        if(uri != null) {
            Optional<String> oCatId = uri.getCategoryId();
            if(oCatId.isPresent()) {
                Intent catIntent = new Intent(context, ViewCategoryActivity.class);
                catIntent.putExtra(ViewCategoryActivity.EXTRA_TARGET_URI, uri);
                stackBuilder.addNextIntent(catIntent);
                Optional<String> oSubCat = uri.getSubcategoryId();
                Optional<String> oArticleGuid = uri.getArticleGuid();
                if(oSubCat.isPresent() && oArticleGuid.isPresent()) {

                    Intent articleIntent = new Intent(context, ViewArticleStreamSetActivity.class);
                    articleIntent.putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, uri);
                    articleIntent.putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, oArticleGuid.get());
                    stackBuilder.addNextIntent(articleIntent);
                }
            }
        }
        return stackBuilder;
    }
}
