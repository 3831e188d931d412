/*
 * Turns the warden's bus events into delegate calls for one category and subcategory pair, keeping
 * the last content version it accepted. A ContentBusWatcher forwards each event to the
 * package-private onNavigation and onSubcategoryContent methods. Navigation events are checked
 * against the warden's current structure. Content events for other pairs are dropped. The START,
 * FAILED and FINISH statuses map directly to delegate calls, and any other status compares
 * checksums before the stored content is replaced.
 */
package com.obdaro.android.mln.bus.content;

import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.google.common.base.Objects;

/**
 * Holds the latest content of one subcategory and tells its delegate what the warden reports
 * about it: the navigation that holds it or no longer does, and each content update.
 */
public class NotifyingContentContainer {

    public interface ContentDelegate {
        void onNavigationPresent();
        void onNavigationNoLongerValid();
        void onSubcategoryContentUpdateStart();
        void onSubcategoryContentUpdated();
        void onSubcategoryContentUnchanged();
        void onSubcategoryContentUpdateFailed();
        void onSubcategoryContentUpdateFinish();
    }

    private final String mCategoryId;
    private final String mSubcategoryId;
    private final ContentDelegate mDelegate;
    /**
     * Starts empty and is replaced only in the default branch of onSubcategoryContent, so
     * getContent returns the last content accepted as an update.
     */
    private VersionedSubcategoryContent mContent = VersionedSubcategoryContent.empty();

    public NotifyingContentContainer(String categoryId, String subcategoryId, ContentDelegate delegate) {
        mCategoryId = categoryId;
        mSubcategoryId = subcategoryId;
        mDelegate = delegate;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getSubcategoryId() {
        return mSubcategoryId;
    }

    public VersionedSubcategoryContent getContent() {
        return mContent;
    }

    void onNavigation(ContentWarden.NavigationEvent event) {
        // Navigation events carry no ids, so each one looks this pair up again in the warden's
        // structure and reports whether it is still found.
        if (event.getWarden().getSubcategory(mCategoryId, mSubcategoryId).isPresent()) {
            mDelegate.onNavigationPresent();
        } else {
            mDelegate.onNavigationNoLongerValid();
        }
    }

    void onSubcategoryContent(ContentWarden.SubcategoryContentEvent event) {
        // The container's own ids are the receivers of equals, so both must be non-null, while a
        // null id in the event simply fails the match.
        if (!mCategoryId.equals(event.getCategoryId()) || !mSubcategoryId.equals(event.getSubcategoryId())) {
            return;
        }
        switch (event.getStatus()) {
            case START:
                mDelegate.onSubcategoryContentUpdateStart();
                break;
            case FAILED:
                mDelegate.onSubcategoryContentUpdateFailed();
                break;
            case FINISH:
                mDelegate.onSubcategoryContentUpdateFinish();
                break;
            // Any status other than the three above carries content to compare.
            default:
                // A container that has not seen this version yet takes it as an update, even
                // when the warden already had it.
                VersionedSubcategoryContent content = event.getContent();
                // Objects.equal lets two null checksums count as equal. For example, with stored
                // update time 1000 and checksum "a", an event with checksum "a" is unchanged,
                // while checksum "b" replaces the content. While the stored update time is 0,
                // every event replaces the content.
                if (mContent.getUpdateTime() == 0L || !Objects.equal(mContent.getChecksum(), content.getChecksum())) {
                    mContent = content;
                    mDelegate.onSubcategoryContentUpdated();
                } else {
                    mDelegate.onSubcategoryContentUnchanged();
                }
                break;
        }
    }
}
