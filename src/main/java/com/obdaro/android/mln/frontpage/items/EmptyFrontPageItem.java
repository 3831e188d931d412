/*
 * Placeholder that fills a half-row slot with a transparent view and carries no data; it has a
 * fixed id and nothing to update.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.View;

public class EmptyFrontPageItem extends FrontPageItem{

	private final static String id = "-30000";
	
	public EmptyFrontPageItem() {
		super(id, TYPE_ID_EMPTY, HALF_ROW);
	}

	@Override
	public View createViewForItem(Context context) {
		View view = new View(context);
		view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		return view;
	}

	@Override
	public void updateViewForItem(View view) {
		// No-op
	}

	@Override
	public Object getDataItem() {
		// Returns null, so callers reading data items must accept null.
		return null;
	}

	public static EmptyFrontPageItem create(){
        return new EmptyFrontPageItem();
	}

}
