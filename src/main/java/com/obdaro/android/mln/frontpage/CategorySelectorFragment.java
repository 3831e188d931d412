/*
 * Shows the front page list of regular categories, optionally with one box ad, and requests that
 * ad when the style and fill option allow it. The host FrontPageActivity supplies the categories
 * and both buses. onResume registers with both buses and activates the ContentAwareController, and
 * onPause undoes both. contentUpdated refreshes the list: it runs on resume, when an ad arrives,
 * and when the activity reports that navigation is available. It filters the categories,
 * repopulates the adapter, adds the style's content-aware item once and may start an ad request. A
 * received ad is kept across recreation through the saved instance state.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdaro.android.common.TaskUtils;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.AdagogoRequestAsyncTask;
import com.obdaro.android.mln.ads.adagogo.AdagogoRequestCallback;
import com.obdaro.android.mln.ads.adagogo.ImpressionScrollChecker;
import com.obdaro.android.mln.ads.adagogo.web.AdagogoWebView;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.bus.services.WeatherUpdatedEvent;
import com.obdaro.android.mln.content.Categories;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.frontpage.styles.FrontPageStyle;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CategorySelectorFragment extends Fragment
                                        implements AdagogoRequestCallback,
                                        ImpressionScrollChecker.ImpressionListener,
                                        AdagogoWebView.AdagogoInteractionListener{
    /**
     * Argument key under which create stores the ad fill option that onCreate reads back.
     */
    private static final String ARGUMENT_AD_FILL = "ARGUMENT_AD_FILL";
    /**
     * Bundle key for the received ad, written only when one is present.
     */
    private static final String SAVE_ACTIVE_AD_KEY =
                    "SAVE_ACTIVE_AD_KEY";
    private ListView mListView = null;
    private FrontPageStyle mStyle = null;
    private FrontPageRowListAdapter mAdapter = null;
    /**
     * The ad shown in the list, absent until onAdsReceived. contentUpdated reads it both to render
     * it and to decide whether a request is still needed.
     */
    private Optional<AdagogoAd> mAd = Optional.absent();
    private AdNetworkFillOption mAdFillOpt =
        AdNetworkFillOption.NONE;
    /**
     * Set once a request starts; while it is non-null, contentUpdated starts no further request.
     */
    private AdagogoRequestAsyncTask mPendingAdTask = null;
    /**
     * Lets contentUpdated hand the style's content-aware item to the controller only on the first
     * non-empty category list.
     */
    private boolean mContentSet = false;
    private ContentAwareController mContentController;

    /**
     * Puts the fill option in the arguments bundle, so a fragment recreated by the framework still
     * finds it in onCreate.
     */
    public static CategorySelectorFragment create(
        AdNetworkFillOption adFillOption
    ) {
        final CategorySelectorFragment result = new CategorySelectorFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_AD_FILL, adFillOption);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        final Context context = getActivity();
        final SharedPreferences prefs =
            MobileLocalNews.getSharedPreferences(context);
        // Style and weather visibility are read from preferences only here, so later changes take
        // effect only when the fragment is created again.
        mStyle = FrontPageStyle.getFrontPageStyle(prefs);
        mAdapter = new FrontPageRowListAdapter(context,
                                       isWeatherEnabled(prefs),
                                       mStyle);
        mAdFillOpt = (AdNetworkFillOption)
                     getArguments().getSerializable(ARGUMENT_AD_FILL);
        mContentController = new ContentAwareController();
        // Restoring the ad lets the list show it again without a new request, because
        // contentUpdated skips requesting while mAd is present.
        if(savedInstanceState != null &&
            savedInstanceState.containsKey(SAVE_ACTIVE_AD_KEY)) {
            mAd = (Optional<AdagogoAd>)
                savedInstanceState.getSerializable(SAVE_ACTIVE_AD_KEY);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be FrontPageActivity, which provides both buses and the
        // category list.
        final FrontPageActivity fpa = (FrontPageActivity) getActivity();
        final Bus contentBus = fpa.getContentBus();
        contentBus.register(this);
        mContentController.setActive(fpa);
        final Bus servicesBus = fpa.getServicesBus();
        servicesBus.register(this);
        // Refreshes at once, so each resume shows the activity's current categories.
        contentUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        final FrontPageActivity fpa = (FrontPageActivity) getActivity();
        final Bus contentBus = fpa.getContentBus();
        contentBus.unregister(this);
        // Unregisters the controller's watchers and cancels its tick, balancing setActive in
        // onResume.
        mContentController.setInactive();
        final Bus servicesBus = fpa.getServicesBus();
        servicesBus.unregister(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frontpage_category_selector_fragment,
                                       container, false);
        mListView = (ListView) result.findViewById(R.id.list);
        final Context context = getActivity();
        mListView.setOnScrollListener(
            new ImpressionScrollChecker(context, this));
        mStyle.configureListView(mListView);
        // The adapter is built in onCreate, so a recreated view reattaches the same adapter and
        // its data.
        mListView.setAdapter(mAdapter);
        return result;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAd.isPresent()) {
            outState.putSerializable(SAVE_ACTIVE_AD_KEY, mAd);
        }
    }

    @Override
    public void onAdsReceived(AdagogoAd ad) {
        mAd = Optional.of(ad);
        contentUpdated();
    }

    @Override
    public void onNoAdsReceived() {
        mAd = Optional.absent();
    }


    public void populateList(final List<Category> categories,
            final Optional<AdagogoAd> ad) {
        // With an ad, the adapter gets the categories, a one-element ad list and this fragment as
        // listener, so ad taps come back to shouldOpen. Without an ad, only the category list is
        // replaced.
        if (ad.isPresent()) {
            mAdapter.setData(categories, ImmutableList.of(ad.get()), this);
        } else {
            mAdapter.setCategoryList(categories);
        }
    }

    public void contentUpdated() {
        final FrontPageActivity fpa = (FrontPageActivity) getActivity();
        if(fpa != null) {
            List<Category> categories = fpa.getCurrentCategories();
            // An empty category list leaves the adapter unchanged, but the ad request below can
            // still start.
            if(!categories.isEmpty()) {
                // only regular categories are listed on the front page
                final Predicate<Category> regCatsOnly =
                    Categories.getTypePredicate(Category.TYPE_REGULAR);
                final List<Category> catList = ImmutableList.copyOf(
                    Iterables.filter(categories, regCatsOnly));
                populateList(catList, mAd);
                if(!mContentSet) {
                    Optional<ContentAwareController.Item> oItem =
                        mStyle.getContentAwareItem(catList);
                    if(oItem.isPresent()) {
                        ContentAwareController.Item item = oItem.get();
                        mContentController.addItem(item);
                    }
                    mContentSet = true;
                }
            }
            // A request starts only when none has been started, no ad is held, the style allows a
            // front-page ad and the fill option enables box ads.
            if(mPendingAdTask == null && !mAd.isPresent() &&
                    mStyle.allowsFrontpageAd() &&
                    mAdFillOpt.enableFrontpageBoxAds()) {
                mPendingAdTask = new AdagogoRequestAsyncTask(
                    fpa, fpa, AdagogoAdType.MOBILE_FRONT_BOX, this);
                TaskUtils.execute(mPendingAdTask);
            }
        }
    }

    @Subscribe
    public void processWeatherUpdate(WeatherUpdatedEvent event) {
        // Events without weather data are ignored, so the last weather shown stays.
        if(event.getWeatherData().isPresent()) {
            mAdapter.updateWeather(event.getWeatherData().get());
        }
    }

    @Override
    public boolean shouldRecord() {
        return true;
    }

    @Override
    public void shouldOpen(String url) {
        Context context = getActivity();
        // Nothing opens while detached (getActivity returns null) or while no ad is held;
        // otherwise the ad builds the click intent for the tapped url.
        if(context != null) {
            if(mAd.isPresent()) {
                AdagogoAd currentAd = mAd.get();
                if(currentAd != null) {
                    Intent intent = currentAd.getClickIntent(context, url);
                    startActivity(intent);
                }
            }
        }
    }

    private boolean isWeatherEnabled(SharedPreferences prefs) {
        // The preference stores "hide", so weather shows unless it is set; a missing value means
        // shown.
        return !prefs.getBoolean(AppSettings.HIDE_WEATHER_WIDGET_BOOL, false);
    }
}
