/*
 * Highlighter layout: slot 0 shows one wide item and every later slot shows a tile, with the ad in
 * slot 1 and the weather in slot 3.
 */
package com.obdaro.android.mln.frontpage.styles;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.WideCategoryClickableItem;
import com.google.common.base.Optional;

public class HighlighterStyle extends PaddedStyle {

	@Override
	public int getWeatherSlot() {
		return 3;
	}

	@Override
	public boolean allowsFrontpageAd() {
		return true;
	}

	@Override
	public int getAdSlot() {
		return 1;
	}

	@Override
	public Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, int slot) {
		final CategoryClickableItem item;
		// Only slot 0 is wide; any other slot, including a negative one, gets a tile, so the
		// result is always present.
		if(slot == 0){
			item = new WideCategoryClickableItem(category);	
		}else{
			item = new TileCategoryClickableItem(category);
		}
		
		return Optional.fromNullable(item);
	}

	

}
