/*
 * Base for every front page item: it holds the item's id, its type id and how many row slots it
 * takes. Subclasses create a view once and refill it on each update.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.view.View;

public abstract class FrontPageItem {
	
	public static final int TYPE_ID_TILE_CATEGORY = 1;
	public static final int TYPE_ID_ADAGOGO = 3;
	public static final int TYPE_ID_WEATHER = 4;
	public static final int TYPE_ID_EMPTY = 5;
	public static final int TYPE_ID_WIDE_CATEGORY = 6;
	public static final int TYPE_ID_ARTICLE_LIST_CATEGORY = 7;
	
	/**
	 * Slot counts: a half-row item takes one slot, a full-row item two.
	 */
	public static final int HALF_ROW = 1;
	public static final int FULL_ROW = 2;

	protected int itemType;
	protected String itemId;
	protected int slotCount;
	
	public FrontPageItem(String itemId, int itemType, int slotCount) {
		this.itemType = itemType;
		this.itemId = itemId;
		this.slotCount = slotCount;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public int getItemType() {
		return itemType;
	}
	
	public int getSlotCount() {
		return slotCount;
	}
	
	public abstract View createViewForItem(Context context);
	
	public abstract void updateViewForItem(View view);
	
	public abstract Object getDataItem();
	
	/**
	 * A row holding only this item calls this before its views are created, so a subclass may
	 * widen its view.
	 */
	public void requestFullRow() {
		// No-op by default
	}
}
