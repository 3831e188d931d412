/*
 * Front page item for a category. It shows the category's name and image in a fit-width tile. On
 * click it records a category-open event in the session and opens ViewCategoryActivity at the
 * category's uri. Subclasses pass their own type id and slot count and adjust the tile's shape.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.images.FitWidthImageTileView;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;

public class CategoryClickableItem extends FrontPageClickableItem {
	
	private Category mCategory = null;
	
	public CategoryClickableItem(Category category, int typeId, int slotCount) {
		super(category.getId(), typeId, slotCount);
		mCategory = category;
	}

	@Override
	public View createViewForItem(Context context) {
		FitWidthImageTileView tileView = new FitWidthImageTileView(
				context, R.layout.item_cell, R.id.itemTitle, R.id.itemImage);
		
		return tileView;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		MlnUri uri = MlnUri.create(mCategory.getId());
		Intent i = new Intent(context, ViewCategoryActivity.class);
		i.putExtra(ViewCategoryActivity.EXTRA_TARGET_URI, uri);
		MLNSession session = MLNSession.getExistingInstance(context);
		Event event = session.getEventFactory().createCategoryOpenEvent(mCategory);
		// The event is recorded before the activity starts, so the open is logged even if starting
		// the activity throws.
		session.recordEvent(event);
		context.startActivity(i);
	}

	@Override
	public void updateViewForItem(View view) {
		FitWidthImageTileView tv = (FitWidthImageTileView)view;
		tv.setTitle(mCategory.getName());
		// Setting the listener on every update keeps a reused tile's click bound to this item's
		// category.
		tv.setOnClickListener(this);
		tv.loadImageUrl(mCategory.getImageUrl());
	}

	@Override
	public Object getDataItem() {
		return mCategory;
	}

}
