/*
 * Base for front page items that also act as the click listener for their own views.
 */
package com.obdaro.android.mln.frontpage.items;

import android.view.View;

public abstract class FrontPageClickableItem extends FrontPageItem implements View.OnClickListener {

	public FrontPageClickableItem(String itemId, int itemType, int slotCount) {
		super(itemId, itemType, slotCount);
	}

}
