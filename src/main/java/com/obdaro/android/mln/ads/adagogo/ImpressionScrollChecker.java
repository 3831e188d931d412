package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.obdaro.android.mln.frontpage.FrontPageRowListAdapter;
import com.obdaro.android.mln.frontpage.items.FrontPageItem;
import com.obdaro.android.mln.frontpage.items.FrontPageItemRow;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Reports one impression per visible AdagogoAd, guarded by hasImpressionBeenSent. The context and
 * listener are held weakly, so this listener does not keep its owner alive; once either is
 * collected, nothing is recorded.
 */
public class ImpressionScrollChecker implements AbsListView.OnScrollListener {
    private final WeakReference<Context> wContext;
    private final WeakReference<ImpressionListener> wListener;

    /**
     * For a parent that is both the Context and the listener; both weak references point at the
     * same object.
     */
    public <T extends Context & ImpressionListener> ImpressionScrollChecker(T parent) {
        Preconditions.checkNotNull(parent);
        this.wContext = new WeakReference<>(parent);
        this.wListener = new WeakReference<>(parent);
    }

    /**
     * A null listener is accepted, but shouldUpdate() then always returns false and no impression
     * is ever recorded.
     */
    public ImpressionScrollChecker(Context parent, ImpressionListener listener) {
        Preconditions.checkNotNull(parent);
        wContext = new WeakReference<>(parent);
        wListener = new WeakReference<>(listener);
    }

    /**
     * Lets callers check without a scroll event. visibleItemCount here is last minus first, one
     * less than the count onScroll passes: positions 3..7 give 4 here and 5 in onScroll. The
     * cached range therefore differs, and the next call of the other kind rescans.
     */
    public void checkAdVisibility(AbsListView view) {
        Preconditions.checkNotNull(view);
        int firstVisibleItem = view.getFirstVisiblePosition();
        int visibleItemCount = view.getLastVisiblePosition() - firstVisibleItem;
        int totalItemCount = view.getCount();
        checkForAdsInListSection(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void checkForAdsInListSection(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The cached range is updated even when the scan is skipped because there is no context or
        // shouldRecord() is false. Ads visible at that moment are not counted until the range
        // changes.
        if (shouldCheckView(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // Check items for ads.
            scanForAdsAndSubmitImpression(view);
            // Update our cached checked amounts to not rescan unless required.
            updateCheckedValues(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkForAdsInListSection(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Check for visible ads and report impressions for them.
     *
     * @param view The list view for the range to check.
     */
    private void scanForAdsAndSubmitImpression(AbsListView view) {
        Context localContext = wContext.get();

        if (localContext != null && shouldUpdate() ) {
            // Record impressions for all visible ads
            int firstAdapterPos = view.getFirstVisiblePosition();
            int lastAdapterPos = view.getLastVisiblePosition();
            // The range is inclusive of the last visible position.
            List<Object> checkableItems = getCheckableItems(view.getAdapter(), firstAdapterPos, lastAdapterPos);
            for (Object obj : checkableItems) {

                if (obj instanceof AdagogoAd){
                    AdagogoAd ad = (AdagogoAd) obj;

                    if (!ad.hasImpressionBeenSent()) {
                        ad.shown(localContext);
                    }
                }
            }
        }
    }

    /**
     * Walk the adapter contents and flatten into a list for scanning.
     *
     * @param adapter          The adapter to get items from.
     * @param firstAdapterPos  The position of the first visible item in the adapter.
     * @param lastAdapterPos   The position of the last visible item in the adapter.
     */
    private List<Object> getCheckableItems(ListAdapter adapter,
                                           int firstAdapterPos,
                                           int lastAdapterPos) {

        ImmutableList.Builder<Object> objs = ImmutableList.builder();

        boolean isFrontPageAdapter;
        isFrontPageAdapter = adapter instanceof FrontPageRowListAdapter;
        // Front-page lists may be wrapped for headers or footers. Each of their rows holds several
        // items, so rows are flattened into their data items.
        isFrontPageAdapter |= adapter instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) adapter).getWrappedAdapter() instanceof FrontPageRowListAdapter;

        for (int i = firstAdapterPos; i <= lastAdapterPos; i++) {
            if (isFrontPageAdapter) {
                FrontPageItemRow row = (FrontPageItemRow) adapter.getItem(i);
                if (row != null) {
                    for (FrontPageItem item : row.getItems()){
                        Object data = item.getDataItem();
                        if (data != null) {
                            objs.add(data);
                        }
                    }
                }
            } else {
                Object item = adapter.getItem(i);
                if (item != null) {
                    objs.add(item);
                }
            }
        }

        return objs.build();
    }

    /**
     * Check if we should check the view at this point and make applicable translations. If the view range of the object
     * is identical to the one we already checked then we will return false.
     *
     * @param firstVisibleItem  The index of the first visible list item.
     * @param visibleItemCount  The number of visible list items.
     * @param totalItemCount    The total number of items in the list the view represents.
     *
     * @return True if we should check the view. False if it appears we already checked values like these.
     */
    private boolean shouldCheckView(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return (mLastCheckedFirstIndex != firstVisibleItem) ||
                (mLastCheckedVisibleItemCount != visibleItemCount) ||
                (mLastCheckedTotal != totalItemCount);
    }


    private boolean shouldUpdate() {
        ImpressionListener listener = wListener.get();
        if (listener != null && listener.shouldRecord()) {
            return true;
        } else {
            return false;
        }
    }

    private void updateCheckedValues(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastCheckedFirstIndex = firstVisibleItem;
        mLastCheckedVisibleItemCount = visibleItemCount;
        mLastCheckedTotal = totalItemCount;
    }

    /**
     * These start at -1 so that the first call with real list values scans.
     */
    private int mLastCheckedFirstIndex= -1;
    private int mLastCheckedVisibleItemCount = -1;
    private int mLastCheckedTotal = -1;


    enum ScrollDirection {
        UNKNOWN,
        DOWN,
        UP
    }

    /**
     * Returning false suppresses recording without stopping scroll tracking.
     */
    public interface ImpressionListener {
        public boolean shouldRecord();
    }
}
