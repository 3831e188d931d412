/*
 * A list adapter that turns categories, one ad and an optional weather tile into front-page rows.
 * setData keeps the last non-null categories and ads. populate then builds a flat item list:
 * category items chosen by the style, with the first ad and the weather item inserted at
 * style-given slots. Adjacent single-slot items are paired into rows, and the list is notified.
 * Row views and view types come from each FrontPageItemRow. updateWeather pushes new data into any
 * existing weather item and keeps it for later rebuilds.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.web.AdagogoWebView;
import com.obdaro.android.mln.bus.content.ContentBusWatcher;
import com.obdaro.android.mln.content.Categories;
import com.obdaro.android.mln.content.Subcategories;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.obdaro.android.mln.frontpage.items.AdagogoClickableItem;
import com.obdaro.android.mln.frontpage.items.CategoryClickableItem;
import com.obdaro.android.mln.frontpage.items.FrontPageItem;
import com.obdaro.android.mln.frontpage.items.FrontPageItemRow;
import com.obdaro.android.mln.frontpage.items.WeatherFrontPageItem;
import com.obdaro.android.mln.frontpage.styles.FrontPageStyle;
import com.obdaro.android.mln.weather.data.WeatherLocationData;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrontPageRowListAdapter extends BaseAdapter {
    public final static String TAG = FrontPageRowListAdapter.class.getSimpleName();

    //Members
    private List<Category> mCategories = ImmutableList.of();
    private List<AdagogoAd> mAds = ImmutableList.of();
    /**
     * Flat items before pairing into rows; kept so updateWeather can find the weather item.
     */
    private List<FrontPageItem> mRowItems = ImmutableList.of();
    private List<FrontPageItemRow> mRows = ImmutableList.of();
    private ContentWarden mWarden;
    private ContentBusWatcher mWatcher;
    private WeatherLocationData mWeatherData;

    private boolean mEnableWeather;
    private FrontPageStyle mStyle;

    //Constructor
    public FrontPageRowListAdapter(Context context,
                                   boolean enableWeather,
                                   FrontPageStyle style) {
        mEnableWeather = enableWeather;
        mStyle = style;
    }

    /////////////////////////////////////////////////////////////////////////
    //    ListAdapter Members
    ////////////////////////////////////////////////////////////////////////

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the row's hashCode rather than its position.
        return mRows.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // ListView expects each type to lie from 0 up to, but not including, getViewTypeCount,
        // here 77.
        return mRows.get(position).getCurrentContentCheck();
    }

    @Override
    public int getViewTypeCount() {
        return 77;
    }

    @Override
    public boolean isEmpty() {
        return mRows.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed to the row so it can reuse an older view of the same type.
        View result = mRows.get(position).getView(parent.getContext(), convertView);
        return result;
    }
    /////////////////////////////////////////////////////////////////////////
    //    list construction
    ////////////////////////////////////////////////////////////////////////
    public void setCategoryList(Iterable<Category> categories){
        // Null ads keep the stored ads, but the listener passed on is null, so a rebuilt ad item
        // gets a null listener.
        setData(categories, null, null);
    }

    public void setAds(Iterable<AdagogoAd> ads, AdagogoWebView.AdagogoInteractionListener listener) {
        // Null categories keep the stored categories.
        setData(null, ads, listener);
    }

    public void setData(Iterable<Category>categories, Iterable<AdagogoAd> ads, AdagogoWebView.AdagogoInteractionListener listener){
        if (categories != null){
            mCategories = ImmutableList.copyOf(categories);
        }
        if (ads != null){
            mAds = ImmutableList.copyOf(ads);
        }
        // Every call rebuilds all items and rows from the stored lists.
        populate(mCategories, mAds, listener);
    }

    private void populate(List<Category> categories, Iterable<AdagogoAd> ads, AdagogoWebView.AdagogoInteractionListener listener) {
        ArrayList<FrontPageItem> items = new ArrayList<>();
        insertRowItemsForCategories(items, categories);
        // The ad is inserted after the category items exist, and the weather item after that, so
        // the weather slot counts the ad too.
        addRowItemsForAds(items, ads, listener);

        if (mEnableWeather){
            addRowItemForWeather(categories, items);
        }
        mRowItems = ImmutableList.copyOf(items);
        mRows = createRowsFromItems(mRowItems);
        notifyDataSetChanged();
    }

    private List<FrontPageItemRow> createRowsFromItems(List<FrontPageItem> rowItems){
        ImmutableList.Builder<FrontPageItemRow> builder
                = ImmutableList.builder();
        PeekingIterator<FrontPageItem> peekingIterator
                = Iterators.peekingIterator(rowItems.iterator());

        while (peekingIterator.hasNext()) {
            FrontPageItem item = peekingIterator.next();
            FrontPageItemRow row = new FrontPageItemRow(mStyle);
            row.addItem(item);

            // Two single-slot items in a row share one row; e.g. slot counts 1,1,1,2,1 give rows
            // [1,1], [1], [2], [1].
            if(item.getSlotCount() == 1
                    && peekingIterator.hasNext()
                    && peekingIterator.peek().getSlotCount() == 1){
                row.addItem(peekingIterator.next());
            }

            builder.add(row);
        }

        return builder.build();
    }

    private void addRowItemForWeather(List<Category> categories, List<FrontPageItem> rowItems) {
        // Clamped so a slot past the end appends, e.g. slot 5 with 3 items inserts at 3.
        int index = Math.min(rowItems.size(), mStyle.getWeatherSlot());
        WeatherFrontPageItem item = WeatherFrontPageItem.create();

        List<Subcategory> subcats = Categories.accumulateSubcategories(categories);
        Iterator<Subcategory> weatherSubcats =
                Iterables.filter(subcats,
                        Subcategories.getTypePredicate(Subcategory.SubcategoryType.WEATHER))
                        .iterator();
        // The first weather subcategory becomes the click target; with none, the target is left
        // unset.
        if (weatherSubcats.hasNext()){
            item.setClickTarget(weatherSubcats.next());
        }

        // Applies data cached by an earlier updateWeather, so a rebuilt item does not start empty.
        if (mWeatherData != null){
            item.updateWeather(mWeatherData);
        }
        rowItems.add(index, item);
    }

    private void addRowItemsForAds(ArrayList<FrontPageItem> rowItems, Iterable<AdagogoAd> ads, AdagogoWebView.AdagogoInteractionListener listener){
        // ads is never null here, because mAds starts as an empty list and setData replaces it
        // only with non-null input.
        Preconditions.checkNotNull(ads);
        Preconditions.checkNotNull(rowItems);
        // Only the first ad is used; an empty iterable yields null and no ad item.
        AdagogoAd ad = Iterables.get(ads, 0, null);
        if (ad != null){
            int insertPosition = Math.min(mStyle.getAdSlot(), rowItems.size());
            rowItems.add(insertPosition, AdagogoClickableItem.create(ad, listener));
        }

    }

    private void insertRowItemsForCategories(ArrayList<FrontPageItem> items, List<Category> categories) {
        int count = 0;

        for (Category cat : categories){
            // count is the category's position, including categories for which the style returns
            // nothing, so slots follow category order rather than item count.
            Optional<CategoryClickableItem> oCatItem = mStyle.generateCategoryItemForSlot(cat, count);
            if (oCatItem.isPresent()){
                CategoryClickableItem catItem = oCatItem.get();
                items.add(catItem);
            }
            count++;
        }
    }

    public void updateWeather(WeatherLocationData weatherLocationData) {
        // When weather is disabled the data is not even stored.
        if (mEnableWeather){
            mWeatherData = weatherLocationData;
            // Updates existing items in place without rebuilding rows or calling
            // notifyDataSetChanged.
            for (FrontPageItem item : mRowItems){
                if(item instanceof WeatherFrontPageItem) {
                    ((WeatherFrontPageItem) item).updateWeather(mWeatherData);
                }
            }
        }
    }
}
