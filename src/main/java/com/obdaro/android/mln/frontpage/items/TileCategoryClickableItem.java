/*
 * Half-row category tile that switches to a 300:125 image ratio when its row holds only this item.
 * The flag is read only in createViewForItem, so it must be set before that runs.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.View;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.images.FitWidthImageTileView;

public class TileCategoryClickableItem extends CategoryClickableItem {
	
	private boolean mFullRowRequested = false;

	public TileCategoryClickableItem(Category category) {
		super(category, TYPE_ID_TILE_CATEGORY, HALF_ROW);
	}

	@Override
	public void requestFullRow() {
		mFullRowRequested = true;
	}
	
	@Override
	public View createViewForItem(Context context) {
		FitWidthImageTileView tileView = (FitWidthImageTileView)super.createViewForItem(context);
		if(mFullRowRequested) {
			tileView.setRatio(300, 125);
		}
		return tileView;
	}
}
