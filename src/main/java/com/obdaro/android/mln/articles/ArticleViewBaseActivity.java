package com.obdaro.android.mln.articles;

import android.content.Intent;
import android.os.Bundle;

import com.obdaro.android.mln.bus.content.ContentBusWatcher;
import com.obdaro.android.mln.bus.content.NotifyingContentContainer;
import com.obdaro.android.mln.bus.subcategory.SubcategoryVisibleEvent;
import com.obdaro.android.mln.application.NavigationDependentActivity;
import com.obdaro.android.mln.content.Shareable;
import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.base.Optional;

/**
 * A screen that shows the articles of the subcategory named by its EXTRA_TARGET_URI. Their
 * category, subcategory and content come from the ContentWarden; the feed is requested once the
 * content structure is there, and onFirstSubcategoryContentUpdate runs when the content first
 * arrives. It is the ad advisor of the ads it shows.
 */
public abstract class ArticleViewBaseActivity extends NavigationDependentActivity
        implements NotifyingContentContainer.ContentDelegate {
    private static final String TAG = ArticleViewBaseActivity.class.getSimpleName();
    public static final String EXTRA_TARGET_URI = TAG + ".EXTRA_TARGET_URI";
    public static final String EXTRA_START_ARTICLE_ID = TAG + ".EXTRA_START_ARTICLE_ID";

    private MlnUri mTargetUri = MlnUri.createFrontPageUri();
    private NotifyingContentContainer mContainer;
    private ContentBusWatcher mWatcher;
    private boolean mContentArrived = false;
    private boolean mWatching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MlnUri uri = (MlnUri) getIntent().getSerializableExtra(EXTRA_TARGET_URI);
        // Without a subcategory there is no feed to show. The screen finishes but keeps the
        // front-page uri, so the ids below come from that uri.
        if (uri == null || !uri.getSubcategoryId().isPresent()) {
            finish();
        } else {
            mTargetUri = uri;
        }
        // Built even when the screen is finishing, so the container and watcher are never null in
        // later callbacks.
        mContainer = new NotifyingContentContainer(getCategoryId(), getSubcategoryId(), this);
        mWatcher = new ContentBusWatcher(mContainer);
    }

    @Override
    protected void onResume() {
        // Registered before the navigation listener, so the content the warden already holds,
        // which it posts when asked for the feed, reaches this screen.
        if (!isFinishing()) {
            getContentBus().register(mWatcher);
            // Recorded so onPause unregisters only a watcher that onResume registered. A finishing
            // screen never registers it.
            mWatching = true;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWatching) {
            getContentBus().unregister(mWatcher);
            mWatching = false;
        }
    }

    @Override
    public String getCategoryId() {
        // Empty when the uri names no category. The subcategory id below works the same way.
        return mTargetUri.getCategoryId().or("");
    }

    @Override
    public String getSubcategoryId() {
        return mTargetUri.getSubcategoryId().or("");
    }

    @Override
    public String getCategoryName() {
        Category category = getCategory();
        return category != null ? category.getName() : "";
    }

    @Override
    public String getSubcategoryName() {
        Subcategory subcategory = getSubcategory();
        return subcategory != null ? subcategory.getName() : "";
    }

    /**
     * The uri's category, or null while the content structure does not hold it.
     */
    public Category getCategory() {
        return getContentWarden().getCategory(getCategoryId()).orNull();
    }

    /**
     * The uri's subcategory, or null while the content structure does not hold it.
     */
    public Subcategory getSubcategory() {
        return getContentWarden().getSubcategory(getCategoryId(), getSubcategoryId()).orNull();
    }

    /**
     * The subcategory's latest content, empty until its feed arrives.
     */
    public VersionedSubcategoryContent getContent() {
        return getContentWarden().getContent(getCategoryId(), getSubcategoryId());
    }

    @Override
    public void processSubcategoryVisibleEvent(SubcategoryVisibleEvent event) {
        // The articles shown come from the uri alone.
    }

    @Override
    protected void onNavigationAvailable() {
        // The feed can only be requested for a subcategory the content structure holds. When it is
        // missing, the screen finishes.
        Optional<Subcategory> subcategory = getContentWarden().getSubcategory(getCategoryId(), getSubcategoryId());
        if (subcategory.isPresent()) {
            getContentWarden().requestSubcategoryUpdate(subcategory.get());
        } else {
            onNavigationNoLongerValid();
        }
    }

    @Override
    public void onNavigationPresent() {
    }

    @Override
    public void onNavigationNoLongerValid() {
        finish();
    }

    /**
     * Runs once, when the subcategory's content first arrives.
     */
    protected void onFirstSubcategoryContentUpdate() {
    }

    @Override
    public void onSubcategoryContentUpdateStart() {
    }

    @Override
    public void onSubcategoryContentUpdated() {
        // The flag lives only as long as this instance, so a recreated screen runs
        // onFirstSubcategoryContentUpdate again.
        if (!mContentArrived) {
            mContentArrived = true;
            onFirstSubcategoryContentUpdate();
        }
    }

    @Override
    public void onSubcategoryContentUnchanged() {
        // An unchanged feed still means the content is there, so it counts as arrival.
        onSubcategoryContentUpdated();
    }

    @Override
    public void onSubcategoryContentUpdateFailed() {
    }

    @Override
    public void onSubcategoryContentUpdateFinish() {
    }

    /**
     * A chooser that sends the item's link, with its title as subject; the share is recorded.
     */
    public Intent getShareIntent(Shareable item) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, item.getShareTitle());
        send.putExtra(Intent.EXTRA_TEXT, item.getShareLink());
        MLNSession session = getSession();
        // The share is recorded when the chooser is built, whether or not the user picks a target.
        session.recordEvent(session.getEventFactory().createContentShareEvent(item.getShareLink()));
        return Intent.createChooser(send, "Share");
    }
}
