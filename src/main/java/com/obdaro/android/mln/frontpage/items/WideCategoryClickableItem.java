/*
 * Full-row category item whose tile image keeps a 16:9 ratio; create is a factory for it.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.View;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.images.FitWidthImageTileView;

public class WideCategoryClickableItem extends CategoryClickableItem {
	
	public WideCategoryClickableItem(Category category) {
		super(category, TYPE_ID_WIDE_CATEGORY, FULL_ROW);
	}

	@Override
	public View createViewForItem(Context context) {
		// The cast relies on CategoryClickableItem building a FitWidthImageTileView.
		FitWidthImageTileView tileView = (FitWidthImageTileView)super.createViewForItem(context);
		tileView.setRatio(16, 9);
		
		return tileView;
	}

	public static WideCategoryClickableItem create(Category category) {
		return new WideCategoryClickableItem(category);
	}
}
