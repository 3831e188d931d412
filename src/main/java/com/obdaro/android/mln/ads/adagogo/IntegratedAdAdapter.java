package com.obdaro.android.mln.ads.adagogo;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.obdaro.android.common.Log;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Interleaves ads with a wrapped adapter's rows. mLookup holds an Integer index into the wrapped
 * adapter for each article and the AdagogoAd itself for each ad. getItem, getView and
 * getItemViewType tell them apart by type.
 */
public abstract class IntegratedAdAdapter extends BaseAdapter implements
        WrapperListAdapter {
    private static final String TAG = IntegratedAdAdapter.class.getSimpleName();
    private BaseAdapter mAdapter;
    private ImmutableList<AdagogoAd> mAds = ImmutableList.of();
    private List<Object> mLookup;
    private DataSetObserver mObserver = new InternalDataSetObserver();

    /**
     * Construct a new IntegratedAdAdapter with provided nested adapter. You may need
     * to call setAds() with the ads to display once creative is collected.
     *
     * @param adapter The underlying adapter
     */
    public IntegratedAdAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        // Changes in the wrapped adapter are routed back through notifyDataSetChanged, which
        // rebuilds mLookup.
        mAdapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /**
     * Always returns true, since ads are always clickable, in an integrated ad list view
     *
     * @return true
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Return the ads assigned to this adapter.
     *
     * @return the assigned ads
     */
    protected List<AdagogoAd> getAds() {
        return mAds;
    }

    /**
     * The count of the underlying adapter plus the placed ads
     *
     * @return original count and placed ads
     */
    @Override
    public int getCount() {
        // After notifyDataSetInvalidated this is 0 until the next populate().
        return mLookup.size();
    }

    /**
     * The item from the underlying adapter or the assigned AdagogoAd
     *
     * @param position the client view position
     * @return Either the original article or assigned ad at the client position
     */
    @Override
    public Object getItem(int position) {
        Object o = mLookup.get(position);
        if (o instanceof Integer) {
            Integer itemIndex = (Integer) o;
            o = mAdapter.getItem(itemIndex);
        }
        return o;
    }

    /**
     * Always 0
     */

    @Override
    public long getItemId(int position) {
        // Ids carry no meaning, which matches hasStableIds() returning false.
        return 0;
    }

    /**
     * Either 0 (for articles) or 1 (for ads)
     *
     * @param position the client view position
     * @return Either 0 or 1
     */
    @Override
    public int getItemViewType(int position) {
        // The wrapped adapter's own view types are not consulted; all of its rows share type 0.
        // Values must stay below getViewTypeCount().
        int type = 0;
        Object o = mLookup.get(position);
        if (!(o instanceof Integer)) {
            // consider all non Integer types to be AdType.
            type = 1;
        }
        return type;
    }

    /**
     * Create the view for an ad, or fetch the article view from the underlying adapter.
     *
     * @param position    the client view position
     * @param convertView a view to reuse or null
     * @param parent      The parent that this view will be attached to
     * @return The ad view or the article view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Object o = mLookup.get(position);
        if (o instanceof AdagogoAd) {
            AdagogoAd ad = (AdagogoAd) o;
            v = getAdView(ad, convertView, parent);
            if (v == null) {
                Log.e("MLN", "Null ad view from adapter");
                throw new RuntimeException("Cannot hanlde null view from adapter");
            }
        } else {
            // Anything that is not an AdagogoAd is an article index.
            Integer i = (Integer) o;
            v = mAdapter.getView(i, convertView, parent);
            if (v == null) {
                Log.e("MLN", "Null article view from adapter");
                throw new RuntimeException("Cannot hanlde null view from adapter");
            }
        }
        return v;
    }

    /**
     * Always two types
     *
     * @return 2
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return mLookup.isEmpty();
    }

    /**
     * All ads and items are always enabled in an integrated ad list view
     *
     * @param position ignored position
     * @return always true
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt first, so the observers read the new count.
        populate();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        // Stays empty until a change notification, setAds or swapAdapter repopulates it.
        mLookup = Collections.emptyList();
    }

    /**
     * Generate a view for the provided ad and optional convert view provided by the recycler
     *
     * @param ad          the ad to generate a view for
     * @param convertView the view to reuse or null
     * @return the genrated or reused view
     */
    public abstract View getAdView(AdagogoAd ad, View convertView, ViewGroup parent);

    /**
     * Checks whether the given creative can be shown by this adapter.
     *
     * @param creative the creative to determine compatibility for
     * @return true if the creative is compatible false other wise
     */
    public abstract boolean isCompatibleCreative(PositionableAdCreative creative);

    /**
     * Re-map the underlying adapters items and insert the ads at their
     * one-based creative positions.
     */
    public void populate() {
        // Articles are laid down first as indices 0..n-1. Ads are then inserted in ascending
        // position order, so each position is the final one-based row, counting earlier ads.
        // Example with 3 articles and ads at 1 and 3: [ad,0,1,2], then [ad,0,ad,1,2].
        int articleCount = mAdapter.getCount();
        mLookup = new ArrayList<Object>(articleCount);
        for (int i = 0; i < articleCount; i++) {
            mLookup.add(i);
        }
        if (mAds != null && !mAds.isEmpty()) {
            // Two ads with the same position keep only the last one put. Ads whose creative is
            // null are skipped.
            TreeMap<Integer,AdagogoAd> adPlacementMap = new TreeMap<Integer, AdagogoAd>();
            for (AdagogoAd ad : mAds){
                PositionableAdCreative creative = ad.getCreative();
                if (creative != null) {
                    adPlacementMap.put(creative.getPosition(), ad);
                }
            }
            Iterator<Integer> adIterator = adPlacementMap.keySet().iterator();
            while (adIterator.hasNext()){
                Integer pos = adIterator.next();
                // A position up to size+1 appends at the end; larger positions are dropped. With 3
                // articles, position 4 appends and position 5 is ignored. Positions must be 1 or
                // more, because 0 gives insert index -1.
                if(pos <= mLookup.size() + 1) {
                    int insertAt = pos - 1;
                    mLookup.add(insertAt, adPlacementMap.get(pos));
                }
            }
        }
    }

    /**
     * Apply the given ads.
     *
     * @param ads the ads to display
     */
    public void setAds(List<AdagogoAd> ads) {
        // ImmutableList.copyOf rejects a null list and null elements.
        mAds = ImmutableList.copyOf(ads);
        populate();
        // Notifying the wrapped adapter reaches this adapter through mObserver. That calls
        // populate() again and notifies the list view.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Swap provided adapter in for the current
     * @param adapter The adapter to swap.
     */
    public void swapAdapter(BaseAdapter adapter){
        // The observer moves with the adapter, so the old adapter no longer triggers rebuilds.
        mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /**
     * Simple DataSetObserver that is just a proxy to the internal class methods.
     */
    private class InternalDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            Log.d(TAG, this + " onChanged size:" + mAdapter.getCount());
            IntegratedAdAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            Log.d(TAG, this + " onInvalidated size:" + mAdapter.getCount());
            IntegratedAdAdapter.this.notifyDataSetInvalidated();
        }
    }
}
