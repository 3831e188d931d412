/*
 * Describes the featured-stories front page: a featured header sits at the top of the list, slot 0
 * gets no category item, every later slot gets a tile, and the weather sits in slot 4 with the ad
 * in slot 0. The header view and the content-aware item are one shared
 * FrontPageFeaturedStoriesItem. getContentAwareItem points it at a subcategory of the first
 * category. configureListView adds its view as a header.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.frontpage.ContentAwareController;
import com.obdaro.android.mln.frontpage.FrontPageFeaturedStoriesItem;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.TileCategoryClickableItem;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.List;

public class FeaturedStoriesStyle extends PaddedStyle {

	/**
	 * One instance for the style's lifetime, so the header view added in configureListView and the
	 * item returned by getContentAwareItem are the same object.
	 */
	private final FrontPageFeaturedStoriesItem mFeaturedItem = new FrontPageFeaturedStoriesItem();
	
	@Override
	public int getWeatherSlot() {
		return 4;
	}

	@Override
	public int getAdSlot() {
		return 0;
	}

	@Override
	public boolean allowsFrontpageAd() {
		return true;
	}

	@Override
	public Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, int slot) {
		final CategoryClickableItem item;
		// Slot 0 and any negative slot produce no item, so the caller receives Optional.absent()
		// there; slots 1 and up get tiles.
		if(slot > 0){
			item = new TileCategoryClickableItem(category);
		}else{
			item = null;
		}
		
		return Optional.fromNullable(item);
	}
	
	@Override
	public void configureListView(ListView listView) {
		super.configureListView(listView);
		final Context context = listView.getContext();
		
		// The padded spacer header was added by super first, so the featured view is the second
		// header and appears below the spacer.
		final View headerView = mFeaturedItem.getView(context);
		listView.addHeaderView(headerView);
	}

	@Override
	public Optional<ContentAwareController.Item> getContentAwareItem(
			List<Category> content) {
		
		// Content must hold at least one category; an empty list fails here with
		// IllegalStateException before any indexing.
		Preconditions.checkState(!content.isEmpty(), "Attempting to create content aware item without a category");
		
		final Category firstCategory = content.get(0);
		final List<Subcategory> subcategories = firstCategory.getSubcategories();
		// The first subcategory is the fallback; if the first category has no subcategories, this
		// get(0) throws IndexOutOfBoundsException.
		Subcategory leadSubcategory = subcategories.get(0);
		
		// The first ARTICLE_STREAM or ARTICLE subcategory wins; for types [other, ARTICLE,
		// ARTICLE_STREAM] the one at index 1 is chosen, and with neither type present index 0
		// stays.
		for(Subcategory subcategory : subcategories){
			Subcategory.SubcategoryType subType = subcategory.getType();
			if(Subcategory.SubcategoryType.ARTICLE_STREAM.equals(subType)
					|| Subcategory.SubcategoryType.ARTICLE.equals(subType)){
				leadSubcategory = subcategory;
				break;
			}
		}
		mFeaturedItem.setSubcategory(leadSubcategory);
		// The field is final and non-null, so the result is always present.
		return Optional.<ContentAwareController.Item>fromNullable(mFeaturedItem);
	}

	

	

}
