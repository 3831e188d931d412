/*
 * Default tiles layout: every slot gets a tile, the ad sits in slot 2 and the weather in slot 4.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.google.common.base.Optional;

public class TilesStyle extends PaddedStyle {

	@Override
	public int getWeatherSlot() {
		return 4;
	}

	@Override
	public int getAdSlot() {
		return 2;
	}

	@Override
	public boolean allowsFrontpageAd() {
		return true;
	}

	@Override
	public Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, int slot) {
		// No slot is special-cased here, so the result is always present.
		CategoryClickableItem item = new TileCategoryClickableItem(category);
		return Optional.fromNullable(item);
	}

}
