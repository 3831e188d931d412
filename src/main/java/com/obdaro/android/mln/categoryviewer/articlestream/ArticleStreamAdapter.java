/*
 * Backs a list of article-stream rows with an immutable snapshot of stream items and binds each
 * row to an ArticleStreamItemView. The framework's getView looks the item up by position and hands
 * it to the four-argument overload, which inflates a new row or reuses a recycled one. A reused
 * row is cleared before the new item is bound. update swaps in a new snapshot and tells observers
 * to redraw.
 */
package com.obdaro.android.mln.categoryviewer.articlestream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.streamads.FacebookStreamAdSupplier;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ArticleStreamAdapter extends BaseAdapter {
    private List<StreamItem> streamItems;
    private Subcategory mSubcategory;

    public ArticleStreamAdapter(Subcategory subcategory, List<StreamItem> items) {
        mSubcategory = Preconditions.checkNotNull(subcategory);
        // copyOf copies the list, so later changes to the caller's list do not reach the adapter;
        // it throws if the list or any element is null.
        streamItems = ImmutableList.copyOf(items);
    }


    public View getView(int position, View convertView, ViewGroup parent,
            StreamItem item) {
        ArticleStreamItemView view;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = (ArticleStreamItemView) vi.inflate(R.layout.categoryviewer_article_stream_item,
                    parent, false);
        } else {
            view = (ArticleStreamItemView) convertView;
            // Lets the item previously shown here run onViewCleanup, and forces setItem to rebind
            // fully even if the new item has the same id.
            view.clearItem();
        }
        view.setItem(item);
        return view;
    }

    @Override
    public int getCount() {
        return streamItems.size();
    }

    @Override
    public Object getItem(int index) {
        return streamItems.get(index);
    }

    @Override public long getItemId(int position) {
        // Row ids are hash codes of the string id, so two items can share one; hasStableIds
        // reports false.
        return streamItems.get(position).getId().hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final StreamItem item = streamItems.get(position);
        return getView(position, convertView, parent, item);
    }

    @Override public int getViewTypeCount() {
        return StreamItem.TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final StreamItem item = (StreamItem) getItem(position);
        int type = StreamItem.TYPE_NORMAL;
        // Facebook ad items get their own view type so recycled rows are only reused for the same
        // kind; each type must stay below getViewTypeCount.
        if (item instanceof FacebookStreamAdSupplier.FacebookStreamItem) {
            type = StreamItem.TYPE_FACEBOOK;
        }
        return type;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return streamItems.isEmpty();
    }

    public void update(List<StreamItem> items) {
        streamItems = ImmutableList.copyOf(items);
        notifyDataSetChanged();
    }

    public Subcategory getSubcategory() {
        return mSubcategory;
    }
}
