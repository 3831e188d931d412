/*
 * Builds the front page row adapter for each style with five categories and an optional ad, then
 * flattens its rows into a string. Each row becomes its item-type digits, and rows are separated
 * by spaces. This turns the placement of tiles, wide items, the ad and the weather into short
 * strings that are easy to compare.
 */
package com.obdaro.android.mln.frontpage;

import static org.junit.Assert.assertEquals;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.HTMLAdCreative;
import com.obdaro.android.mln.ads.adagogo.HTMLAdagogoAd;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.ContentStructure;
import com.obdaro.android.mln.frontpage.items.FrontPageItem;
import com.obdaro.android.mln.frontpage.items.FrontPageItemRow;
import com.obdaro.android.mln.frontpage.styles.HighlighterStyle;
import com.obdaro.android.mln.frontpage.styles.StripStyle;
import com.obdaro.android.mln.frontpage.styles.TilesStyle;
import com.obdaro.android.mln.frontpage.styles.FrontPageStyle;
import com.obdaro.android.tools.data.DataUtils;
import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrontPageRowListAdapterTest {
    /**
     * Five categories, the fifth with one subcategory of type 28. Each category yields one item in
     * every layout below.
     */
    private static final List<Category> CATEGORIES = DataUtils.gson().fromJson("{\"Category\": ["
            + "{\"id\": \"1\"}, {\"id\": \"2\"}, {\"id\": \"3\"}, {\"id\": \"4\"}, "
            + "{\"id\": \"5\", \"Subcategory\": [{\"id\": \"51\", \"subcategory_type_id\": \"28\"}]}]}",
            ContentStructure.class).getCategories();
    /**
     * One HTML front-box ad with no tracking list and an empty page.
     */
    private static final AdagogoAd AD = new HTMLAdagogoAd("9", "Shop", AdagogoAdType.MOBILE_FRONT_BOX, 0,
            ImmutableList.of(), new HTMLAdCreative(1, "<html></html>"));

    /** Each row's item types: 1 tile, 6 wide, 3 ad, 4 weather. */
    private static String rows(FrontPageStyle style, boolean weather, AdagogoAd ad) {
        FrontPageRowListAdapter adapter = new FrontPageRowListAdapter(RuntimeEnvironment.getApplication(), weather, style);
        // When no ad is given, the adapter receives null rather than an empty list.
        adapter.setData(CATEGORIES, ad == null ? null : ImmutableList.of(ad), null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            for (FrontPageItem item : ((FrontPageItemRow) adapter.getItem(i)).getItems()) {
                rows.append(item.getItemType());
            }
            rows.append(' ');
        }
        // For example, the tiles rows with ad and weather give "11 31 4 11": the ad and a tile
        // share row two, and the weather fills row three alone.
        return rows.toString().trim();
    }

    @Test
    public void theAdAndTheWeatherTakeTheirStylesSlots() {
        // Tiles: ad at 2, weather at 4; two half-row items share a row, a full-row item is alone.
        assertEquals("11 31 4 11", rows(new TilesStyle(), true, AD));
        assertEquals("11 11 1", rows(new TilesStyle(), false, null));
        // Highlighter: wide first, ad at 1, weather at 3.
        assertEquals("6 31 4 11 1", rows(new HighlighterStyle(), true, AD));
        // Strip: every category wide, weather at 2 and no ad slot.
        assertEquals("6 6 4 6 6 6", rows(new StripStyle(), true, null));
    }
}
