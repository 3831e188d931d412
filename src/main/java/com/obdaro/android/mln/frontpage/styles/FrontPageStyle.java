/*
 * Defines the per-style front page layout: the weather and ad slot positions, whether an ad is
 * allowed, which clickable item a category slot gets, and optional ListView, row and content-aware
 * setup. The static factory reads the selected style name from shared preferences and returns the
 * matching subclass. A name set in the advanced settings takes precedence over the stored
 * preference.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.ContentAwareController;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.google.common.base.Optional;

import java.util.List;

public abstract class FrontPageStyle {

	/**
	 * These strings are the values compared against the stored preference; only the last three are
	 * checked by name, and "tiles" reaches TilesStyle through the fallback branch.
	 */
	public static final String STYLE_DEFAULT = "tiles";
	public static final String STYLE_STRIP = "power_strip";
	public static final String STYLE_HIGHLIGHTER = "the_highlighter";
	public static final String STYLE_FEATURED_STORIES = "featured_stories";
	
	public abstract boolean allowsFrontpageAd();
	
	public abstract int getWeatherSlot();
	
	public abstract int getAdSlot();
	
	public abstract Optional<CategoryClickableItem> generateCategoryItemForSlot(Category category, int slot);
	
	/**
	 * By default there is no list setup; subclasses that override it call super first.
	 */
	public void configureListView(ListView listView){
		
	}
	
	public void configureItemRowView(LinearLayout rowView){
		
	}
	
	/**
	 * By default there is no content-aware item; FeaturedStoriesStyle overrides this.
	 */
	public Optional<ContentAwareController.Item> getContentAwareItem(List<Category> content){
		return Optional.absent();
	}
	
	public static FrontPageStyle getFrontPageStyle(SharedPreferences prefs){
		final FrontPageStyle selectedStyle;
		final Optional<String> overrideStyle = AdvancedSettingsFragment.getOverrideFrontPageStyleString(prefs);
		
		final String prefStyle;
		// An override from the advanced settings wins; otherwise the stored preference is used,
		// defaulting to "tiles" when no value is stored.
		if(overrideStyle.isPresent()){
			prefStyle = overrideStyle.get();
		}else{
			prefStyle = prefs.getString(AppSettings.FRONT_PAGE_STYLE, STYLE_DEFAULT);
				
		}
		
		if(STYLE_STRIP.equals(prefStyle)){
			selectedStyle = new StripStyle();
		}else if(STYLE_HIGHLIGHTER.equals(prefStyle)){
			selectedStyle = new HighlighterStyle();
		} else if(STYLE_FEATURED_STORIES.equals(prefStyle)){
			selectedStyle = new FeaturedStoriesStyle();
		}else{
			// Any unrecognised name falls through to tiles, for example "the_highlighter" gives
			// HighlighterStyle but "grid" gives TilesStyle.
			selectedStyle = new TilesStyle();
		}
		
		return selectedStyle;
	}
}
