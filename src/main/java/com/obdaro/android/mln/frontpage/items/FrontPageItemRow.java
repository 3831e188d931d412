/*
 * Holds the items of one front page row and builds or refills the row's LinearLayout. Each addItem
 * rebuilds the immutable list and its content check. getView builds child views only when no
 * existing view is given, then updates each child from the item at the same index. A reused view
 * must therefore come from a row with the same item count and order.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.frontpage.styles.FrontPageStyle;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class FrontPageItemRow {

	private List<FrontPageItem> mItems = ImmutableList.of();
	private FrontPageStyle mStyle;
	private int mCurrentChecksum;
	
	public FrontPageItemRow(FrontPageStyle style) {
		mStyle = style;
	}

	public void addItem(FrontPageItem item){
		ImmutableList.Builder<FrontPageItem> builder = ImmutableList.builder();
		builder.addAll(mItems).add(item);
		mItems = builder.build();
		mCurrentChecksum = updateCheck();
	}

	public int getCurrentContentCheck() {
		return mCurrentChecksum;
	}

	public List<FrontPageItem> getItems(){
		return ImmutableList.copyOf(mItems);
	}
	
	/**
	 * Each type id is weighted by ten to the power of its position, so types 1 then 3 give 1*1 +
	 * 3*10 = 31. The compound assignment casts the double sum back to int.
	 */
	private int updateCheck() {
		int value = 0;
		FrontPageItem item;
		for(int i = 0; i < mItems.size(); i++){
			item = mItems.get(i);
			value += item.getItemType() * Math.pow(10, i);
		}
		return value;
	}


    public View getView(Context context, View existing) {
        LinearLayout result = (LinearLayout)existing;
        if(result == null) {
            result = createViewsForRow(context);
        }
        updateViews(result);
        return result;
    }

    private void updateViews(LinearLayout parent) {
        int childCount = parent.getChildCount();
        // A view built for a row with a different item count cannot be refilled, so this throws.
        if(childCount != mItems.size()) {
            throw new RuntimeException("Cannot update row with " +
                    childCount +
                    " children with " + mItems.size() + " items.");
        }
        for(int i =0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            FrontPageItem item = mItems.get(i);
            item.updateViewForItem(child);
        }
    }

    public LinearLayout createViewsForRow(Context context){

    	LinearLayout parent = (LinearLayout) View.inflate(context, R.layout.front_page_row,
                null);
		// Children go into the inner row_content layout, and that layout, not the inflated root,
		// is returned.
		parent = (LinearLayout) parent.findViewById(R.id.row_content);
		mStyle.configureItemRowView(parent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		// Weight 1 splits the row width evenly; the same params object is shared by every child.
		params.weight = 1;
		params.gravity = Gravity.CENTER;

		// This must come before createViewForItem, since the tile reads its flag while being
		// built.
		if(mItems.size() == 1) {
			mItems.get(0).requestFullRow();
		}

		for(FrontPageItem item : mItems) {
			View child = item.createViewForItem(context);
			child.setLayoutParams(params);
			parent.addView(child);
        }

    	return parent;
    }
}
