/*
 * The controller reacts to the content bus in two stages. Each content structure makes the
 * navigation listener dispatch any pending push once, then rebuild one watched container per live,
 * Android-enabled breaking-news subcategory and request that feed from the warden. Updated feed
 * content reaches the content delegate, which rescans all containers for the alert. The scan
 * result, the bar delegate's consent and the dismissed guid together decide the bar's visibility.
 * register and unregister bracket the bus lifetime, and the dismissal and push-handled flag
 * persist through the saved instance state.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdaro.android.Constants;
import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.bus.content.ContentBusWatcher;
import com.obdaro.android.mln.bus.content.NotifyingContentContainer;
import com.obdaro.android.mln.content.Categories;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The front page's alert bar: the newest article of a breaking-news category, while it is younger
 * than Constants.ALERT_MAX_AGE_MSEC and not dismissed. A tap on the bar opens the article; a menu
 * entry brings a dismissed alert back. It also hands the launch's push target (the intent's
 * MlnUri.MLN_OPEN_URI_KEY) to the push handler once the content structure is there.
 */
public class AlertController {
    private static final String TAG = AlertController.class.getSimpleName();
    private static final String SAVE_DISMISSED_KEY = TAG + ".SAVE_DISMISSED_KEY";
    private static final String SAVE_PUSH_HANDLED_KEY = TAG + ".SAVE_PUSH_HANDLED_KEY";
    private static final int MENU_ALERT_ID = 7;

    /**
     * Lets the host veto the bar; it is asked on every bar update.
     */
    public interface AlertBarDelegate {
        boolean shouldShowAlertBar();
    }

    public interface PushActionHandler {
        boolean handlePushCategory(Context context, MlnUri targetUri);

        boolean handlePushArticle(Context context, MlnUri targetUri);
    }

    private final Activity mActivity;
    private final ContentWarden mWarden;
    private final AlertBarDelegate mDelegate;
    private final PushActionHandler mPushHandler;
    private final View mAlertBar;
    private final TextView mAlertText;
    /**
     * Parallel lists holding one watcher per container; watchBreakingNews clears and refills both
     * together.
     */
    private final List<NotifyingContentContainer> mContainers = new ArrayList<>();
    private final List<ContentBusWatcher> mWatchers = new ArrayList<>();
    /**
     * Set only between register and unregister; watchBreakingNews does nothing while it is null.
     */
    private Bus mBus;
    /**
     * Null once the push has been handled or when the intent carried none.
     */
    private String mPendingPushUri;
    /**
     * The bar stays hidden while the current alert's guid equals this one.
     */
    private String mDismissedGuid;
    /**
     * Null when no article qualifies; mAlertTitle belongs to it.
     */
    private MlnUri mAlertUri;
    private String mAlertTitle;

    private final Object mNavigationListener = new Object() {
        @Subscribe
        public void onNavigation(ContentWarden.NavigationEvent event) {
            handlePendingPush();
            watchBreakingNews();
        }
    };

    private final NotifyingContentContainer.ContentDelegate mContentDelegate =
            new NotifyingContentContainer.ContentDelegate() {
        @Override public void onNavigationPresent() { }
        @Override public void onNavigationNoLongerValid() { }
        @Override public void onSubcategoryContentUpdateStart() { }
        // Only fresh content triggers a rescan; unchanged or failed feeds leave the alert as it
        // is.
        @Override public void onSubcategoryContentUpdated() { findAlert(); }
        @Override public void onSubcategoryContentUnchanged() { }
        @Override public void onSubcategoryContentUpdateFailed() { }
        @Override public void onSubcategoryContentUpdateFinish() { }
    };

    public AlertController(Activity activity, ContentWarden warden, Bundle savedInstanceState,
                           AlertBarDelegate delegate, PushActionHandler pushHandler) {
        mActivity = activity;
        mWarden = warden;
        mDelegate = delegate;
        mPushHandler = pushHandler;
        mAlertBar = activity.findViewById(R.id.alert_bar);
        mAlertText = (TextView) activity.findViewById(R.id.alert_text);
        mAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any alert is found does nothing.
                if (mAlertUri != null) {
                    mPushHandler.handlePushArticle(v.getContext(), mAlertUri);
                }
            }
        });
        activity.findViewById(R.id.alert_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlert(mActivity);
            }
        });
        // On restore the dismissal survives, and the intent's push target is read again only if it
        // was not handled before the state was saved. A fresh start always reads it.
        if (savedInstanceState != null) {
            mDismissedGuid = savedInstanceState.getString(SAVE_DISMISSED_KEY);
        }
        if (savedInstanceState == null || !savedInstanceState.getBoolean(SAVE_PUSH_HANDLED_KEY)) {
            mPendingPushUri = activity.getIntent().getStringExtra(MlnUri.MLN_OPEN_URI_KEY);
        }
    }

    public void register(Bus contentBus) {
        mBus = contentBus;
        for (ContentBusWatcher watcher : mWatchers) {
            contentBus.register(watcher);
        }
        // Last, as the warden hands over its content structure at once.
        contentBus.register(mNavigationListener);
    }

    public void unregister(Bus contentBus) {
        // Unregisters in the reverse of register's order.
        contentBus.unregister(mNavigationListener);
        for (ContentBusWatcher watcher : mWatchers) {
            contentBus.unregister(watcher);
        }
        // Cleared so watchBreakingNews does nothing until the next register.
        mBus = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_DISMISSED_KEY, mDismissedGuid);
        // True when the push was handled or absent, so a recreated activity does not dispatch it
        // again.
        outState.putBoolean(SAVE_PUSH_HANDLED_KEY, mPendingPushUri == null);
    }

    public void onCreateOptionsMenu(Context context, Menu menu) {
        // The entry exists only while there is an alert; findAlert invalidates the menu when that
        // changes.
        if (mAlertUri != null) {
            menu.add(0, MENU_ALERT_ID, Menu.CATEGORY_SECONDARY, context.getString(R.string.alert_menu))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * The alert's menu entry shows a dismissed alert again.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ALERT_ID && mAlertUri != null) {
            mDismissedGuid = null;
            updateAlertBar();
            return true;
        }
        return false;
    }

    public void dismissAlert(Activity activity) {
        if (mAlertUri != null) {
            // The guid is remembered instead of the alert being cleared. The same article
            // therefore stays hidden across rescans, while a newer one shows.
            mDismissedGuid = mAlertUri.getArticleGuid().get();
        }
        updateAlertBar();
    }

    private void handlePendingPush() {
        if (mPendingPushUri == null) {
            return;
        }
        Optional<MlnUri> oUri = MlnUri.parse(mPendingPushUri);
        // The field and the intent extra are cleared before dispatch, so the push is handled at
        // most once, even when parsing fails or the category is missing.
        mPendingPushUri = null;
        mActivity.getIntent().removeExtra(MlnUri.MLN_OPEN_URI_KEY);
        // A target without a category id is dropped without a log.
        if (oUri.isPresent() && oUri.get().getCategoryId().isPresent()) {
            MlnUri uri = oUri.get();
            if (!mWarden.getCategory(uri.getCategoryId().get()).isPresent()) {
                Log.w(TAG, "Push target not in the content: " + uri);
            } else if (uri.getSubcategoryId().isPresent() && uri.getArticleGuid().isPresent()) {
                mPushHandler.handlePushArticle(mActivity, uri);
            } else {
                mPushHandler.handlePushCategory(mActivity, uri);
            }
        }
    }

    /**
     * Watches the feeds of every breaking-news subcategory of the current structure.
     */
    private void watchBreakingNews() {
        if (mBus == null) {
            return;
        }
        // Runs on every navigation event; old watchers are unregistered first, so a changed
        // structure leaves no watcher for a removed subcategory.
        for (ContentBusWatcher watcher : mWatchers) {
            mBus.unregister(watcher);
        }
        mWatchers.clear();
        mContainers.clear();
        for (Category category : Iterables.filter(mWarden.getCategories(),
                Categories.getTypePredicate(Category.TYPE_BREAKING_NEWS))) {
            for (Subcategory subcategory : category.getSubcategories()) {
                if (subcategory.isLive() && subcategory.supportsDevice(Subcategory.SUPPORTS_ANDROID_TAG)) {
                    NotifyingContentContainer container = new NotifyingContentContainer(
                            category.getId(), subcategory.getId(), mContentDelegate);
                    ContentBusWatcher watcher = new ContentBusWatcher(container);
                    mContainers.add(container);
                    mWatchers.add(watcher);
                    // Registered before the request, because requestSubcategoryUpdate posts held
                    // content and START during the call itself.
                    mBus.register(watcher);
                    mWarden.requestSubcategoryUpdate(subcategory);
                }
            }
        }
    }

    /**
     * The newest breaking-news article younger than the alert age becomes the alert.
     */
    private void findAlert() {
        // Only articles published after now minus the max age count. Example: now at 10,000 and a
        // max age of 4,000 give a bar of 6,000, and among articles at 5,000, 7,000 and 8,000 the
        // one at 8,000 becomes the alert.
        long oldest = MobileLocalNews.getClock().timestamp() - Constants.ALERT_MAX_AGE_MSEC;
        long newest = oldest;
        mAlertUri = null;
        for (NotifyingContentContainer container : mContainers) {
            for (Article article : container.getContent().getArticles()) {
                // An article without a publication time counts as 0, below any positive bar.
                long published = article.getPubEpoch().or(0L);
                // Strictly greater, so on a tie the first article seen, in container and list
                // order, keeps the alert.
                if (published > newest) {
                    newest = published;
                    mAlertUri = MlnUri.create(container.getCategoryId(), container.getSubcategoryId(), article.getGuid());
                    mAlertTitle = article.getTitle();
                }
            }
        }
        updateAlertBar();
        // Rebuilds the menu so the alert entry follows mAlertUri.
        mActivity.invalidateOptionsMenu();
    }

    private void updateAlertBar() {
        // Shown only with an alert, the delegate's consent and a guid that differs from the
        // dismissed one.
        boolean show = mAlertUri != null && mDelegate.shouldShowAlertBar()
                && !Objects.equal(mDismissedGuid, mAlertUri.getArticleGuid().get());
        mAlertText.setText(show ? mAlertTitle : null);
        mAlertBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
