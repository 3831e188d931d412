/*
 * Strip layout: every slot gets one wide item, the weather sits at slot 2, and no front page ad is
 * shown.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.WideCategoryClickableItem;
import com.google.common.base.Optional;

public class StripStyle extends PaddedStyle {

	@Override
	public int getWeatherSlot() {
		return 2;
	}

	@Override
	public int getAdSlot() {
		// -1 matches no slot, which goes with allowsFrontpageAd returning false.
		return -1;
	}

	@Override
	public boolean allowsFrontpageAd() {
		return false;
	}

	@Override
	public Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, int slot) {
		CategoryClickableItem item = new WideCategoryClickableItem(category);
		return Optional.fromNullable(item);
	}

	

	

}
