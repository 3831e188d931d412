/*
 * Shows one category as tabs of subcategories and, for the selected tab, either an article stream
 * or the weather widget. onCreate reads the target uri and builds the views, and
 * onNavigationAvailable filters the subcategories, rebuilds tabs when the list changed and picks
 * one to select. selectSubcategory swaps in a new NotifyingContentContainer and ContentBusWatcher,
 * then asks the warden for content. That content comes back through onSubcategoryContentUpdated,
 * which shows the articles at once and places ads on the application executor. mStreamVersion lets
 * late ad results for an older stream be dropped, and onResume and onPause register and unregister
 * the bus listeners.
 */
package com.obdaro.android.mln.categoryviewer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.streamads.AdSupplier;
import com.obdaro.android.mln.ads.streamads.AdagogoStreamAdSupplier;
import com.obdaro.android.mln.ads.streamads.FacebookStreamAdSupplier;
import com.obdaro.android.mln.ads.streamads.InMobiStreamAdSupplier;
import com.obdaro.android.mln.ads.streamads.OrderedMultiAdSupplier;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.NavigationDependentActivity;
import com.obdaro.android.mln.bus.content.ContentBusWatcher;
import com.obdaro.android.mln.bus.content.NotifyingContentContainer;
import com.obdaro.android.mln.bus.services.WeatherUpdatedEvent;
import com.obdaro.android.mln.bus.subcategory.SubcategoryVisibleEvent;
import com.obdaro.android.mln.categoryviewer.articlestream.ArticleStreamAdapter;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.categoryviewer.articlestream.items.ArticleStreamItem;
import com.obdaro.android.mln.content.Subcategories;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.MLNEventFactory;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.weather.WeatherWidget;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * One category: its live Android subcategories as tabs, the uri's subcategory selected first,
 * else the first one. The selected subcategory's content comes from the ContentWarden and shows
 * as an article stream with ads between its articles; the weather subcategory shows the weather.
 */
public class ViewCategoryActivity extends NavigationDependentActivity
        implements NotifyingContentContainer.ContentDelegate, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = ViewCategoryActivity.class.getSimpleName();
    /**
     * Key derived from the simple class name; the extra must hold an MlnUri, since onCreate casts
     * it.
     */
    public static final String EXTRA_TARGET_URI = TAG + ".EXTRA_TARGET_URI";

    /**
     * A subcategory becomes a tab only when it is both live and supports the Android tag.
     */
    private static final Predicate<Subcategory> LIVE_ON_ANDROID = new Predicate<Subcategory>() {
        @Override
        public boolean apply(Subcategory subcategory) {
            return subcategory.isLive() && subcategory.supportsDevice(Subcategory.SUPPORTS_ANDROID_TAG);
        }
    };

    private MlnUri mTargetUri;
    private Category mCategory;
    /**
     * Starts as an empty list so that an empty live list at the first navigation compares equal
     * and builds no tabs.
     */
    private List<Subcategory> mSubcategories = ImmutableList.of();
    /**
     * Null until the first selection, and while null the subcategory getters return "0" and "".
     */
    private Subcategory mSubcategory;
    private NotifyingContentContainer mContainer;
    /**
     * Null until the first selection, so watchContent does nothing before then; it is replaced
     * together with mContainer on each new selection.
     */
    private ContentBusWatcher mWatcher;
    /**
     * Tracks whether mWatcher is currently registered on the content bus.
     */
    private boolean mWatching = false;
    /**
     * Counts the streams shown, so that ads placed for an earlier one are dropped.
     */
    private int mStreamVersion = 0;

    private ViewGroup mTabs;
    private ListView mStream;
    private ArticleStreamAdapter mAdapter;
    private WeatherWidget mWeather;

    /**
     * Registered on the services bus only between onResume and onPause; an event with absent
     * weather data leaves the widget as it is.
     */
    private final Object mWeatherListener = new Object() {
        @Subscribe
        public void onWeather(WeatherUpdatedEvent event) {
            if (event.getWeatherData().isPresent()) {
                mWeather.setWeather(event.getWeatherData().get());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause check isExpiring too, so they skip the bus registration when this
        // returns early.
        if (isExpiring()) {
            return;
        }
        mTargetUri = (MlnUri) getIntent().getSerializableExtra(EXTRA_TARGET_URI);
        setContentView(R.layout.categoryviewer_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mTabs = (ViewGroup) findViewById(R.id.subcategoryTabs);
        mStream = (ListView) findViewById(R.id.articleStream);
        mStream.setOnItemClickListener(this);
        mStream.setOnScrollListener(this);
        // Built in code and added hidden; selectSubcategory shows it only for a weather
        // subcategory.
        mWeather = new WeatherWidget(this, R.layout.weather_widget_current, true);
        mWeather.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.categoryContent)).addView(mWeather);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExpiring()) {
            watchContent(true);
            getServicesBus().register(mWeatherListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isExpiring()) {
            watchContent(false);
            getServicesBus().unregister(mWeatherListener);
        }
    }

    /**
     * Acts only when a watcher exists and the wanted state differs, so a call never registers a
     * registered watcher again or unregisters one that is not registered.
     */
    private void watchContent(boolean watch) {
        if (mWatcher != null && watch != mWatching) {
            if (watch) {
                getContentBus().register(mWatcher);
            } else {
                getContentBus().unregister(mWatcher);
            }
            mWatching = watch;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getCategoryId() {
        // Falls back to "0" when the uri has no category id; mTargetUri must already be set by
        // onCreate.
        return mTargetUri.getCategoryId().or("0");
    }

    @Override
    public String getCategoryName() {
        return mCategory != null ? mCategory.getName() : "";
    }

    @Override
    public String getSubcategoryId() {
        return mSubcategory != null ? mSubcategory.getId() : "0";
    }

    @Override
    public String getSubcategoryName() {
        return mSubcategory != null ? mSubcategory.getName() : "";
    }

    /**
     * Shows the category as the content structure has it; the subcategory shown stays while it is
     * still there.
     */
    @Override
    protected void onNavigationAvailable() {
        // An absent category leaves an empty live list, so the tabs are cleared and nothing new is
        // selected.
        mCategory = getContentWarden().getCategory(getCategoryId()).orNull();
        List<Subcategory> live = ImmutableList.of();
        if (mCategory != null) {
            getActionBar().setTitle(mCategory.getName());
            // Copied into an ImmutableList so the element-wise equals below can tell whether the
            // tabs need rebuilding.
            live = ImmutableList.copyOf(Iterables.filter(mCategory.getSubcategories(), LIVE_ON_ANDROID));
        }
        // Tabs are rebuilt only when the filtered list changed, so an unchanged structure keeps
        // the current tab views.
        if (!live.equals(mSubcategories)) {
            mSubcategories = live;
            showTabs();
        }
        // Prefers the subcategory already shown, and before any selection the uri's one, which may
        // be null.
        String wanted = mSubcategory != null ? mSubcategory.getId() : mTargetUri.getSubcategoryId().orNull();
        // If the wanted id is no longer live or is null, the first live subcategory is taken. For
        // example, when the shown subcategory "12" drops out of the structure, the first tab is
        // selected.
        Subcategory selected = Iterables.tryFind(live, Subcategories.getIdPredicate(wanted)).orNull();
        if (selected == null) {
            selected = Iterables.getFirst(live, null);
        }
        // With no live subcategories nothing is selected and the previous stream stays on screen.
        if (selected != null) {
            selectSubcategory(selected);
        }
    }

    private void showTabs() {
        // Tab i is built from mSubcategories.get(i), and selectSubcategory relies on that index
        // match.
        mTabs.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (final Subcategory subcategory : mSubcategories) {
            TextView tab = (TextView) inflater.inflate(R.layout.categoryviewer_subcategory_tab, mTabs, false);
            tab.setText(subcategory.getName());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSubcategory(subcategory);
                }
            });
            mTabs.addView(tab);
        }
    }

    /**
     * Shows the subcategory and asks the warden for its content; the one already shown stays.
     */
    private void selectSubcategory(Subcategory subcategory) {
        // Marks the tabs before the early return, so tabs just rebuilt by showTabs get their
        // selected state back even when the subcategory is unchanged.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(mSubcategories.get(i).equals(subcategory));
        }
        // Reselecting the shown subcategory only marks the tab: no new container, stream or
        // content request.
        if (subcategory.equals(mSubcategory)) {
            return;
        }
        mSubcategory = subcategory;
        // Raising the version makes pending ad placements of the previous stream fail their check
        // in onSubcategoryContentUpdated.
        mStreamVersion++;
        // The old watcher must be unregistered before mWatcher is replaced, because watchContent
        // only knows the current one; otherwise the old watcher would stay on the bus.
        watchContent(false);
        // mCategory is non-null here, since live subcategories exist only when the category was
        // found.
        mContainer = new NotifyingContentContainer(mCategory.getId(), subcategory.getId(), this);
        mWatcher = new ContentBusWatcher(mContainer);
        watchContent(true);
        // A fresh empty adapter keeps the previous subcategory's articles off the screen until the
        // new content arrives.
        mAdapter = new ArticleStreamAdapter(subcategory, ImmutableList.<StreamItem>of());
        mStream.setAdapter(mAdapter);
        boolean weather = Subcategory.SubcategoryType.WEATHER.equals(subcategory.getType());
        mStream.setVisibility(weather ? View.GONE : View.VISIBLE);
        mWeather.setVisibility(weather ? View.VISIBLE : View.GONE);
        // Posted after mSubcategory is set, so processSubcategoryVisibleEvent's equality check
        // accepts this event.
        getContentBus().post(new SubcategoryVisibleEvent(mCategory, subcategory));
        // A weather subcategory asks the warden for nothing; its data comes through
        // mWeatherListener.
        if (!weather) {
            getContentWarden().requestSubcategoryUpdate(subcategory);
        }
    }

    @Override
    public void processSubcategoryVisibleEvent(SubcategoryVisibleEvent event) {
        // Events for any subcategory other than the one shown are ignored.
        if (!event.getSubcategory().equals(mSubcategory)) {
            return;
        }
        MLNSession session = getSession();
        MLNEventFactory events = session.getEventFactory();
        session.recordEvent(events.createSubcategoryViewEvent(event.getCategory(), event.getSubcategory()));
        Subcategory.SubcategoryType type = event.getSubcategory().getType();
        // Article and article-stream subcategories also record an article-set open event besides
        // the view event.
        if (Subcategory.SubcategoryType.ARTICLE.equals(type)
                || Subcategory.SubcategoryType.ARTICLE_STREAM.equals(type)) {
            session.recordEvent(events.createArticleSetOpenEvent(event.getCategory(), event.getSubcategory()));
        }
    }

    // ---------------------------------------------------------------- the stream

    @Override
    public void onSubcategoryContentUpdated() {
        // Each update takes a new version. For example, if this captures 5 and a new selection or
        // update raises mStreamVersion to 6 before the ads are placed, the result is dropped.
        final int version = ++mStreamVersion;
        final List<StreamItem> articles = new ArrayList<>();
        for (Article article : mContainer.getContent().getArticles()) {
            articles.add(new ArticleStreamItem(article, mSubcategory));
        }
        // The articles show at once without ads; the ad-filled list replaces them later.
        mAdapter.update(articles);
        preparedForAds();
        if (!getAdNetworkFillOption().enableArticleListAds()) {
            return;
        }
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        // Both limits default to 0, and with both at 0 placeAds asks no supplier and returns the
        // articles unchanged.
        final int adagogoLimit = prefs.getInt(AppSettings.ARTICLE_STREAM_ADAGOGO_LIMIT_INT, 0);
        final int backfillLimit = prefs.getInt(AppSettings.ARTICLE_STREAM_BACKFILL_LIMIT_INT, 0);
        ExecutorService executor = getApplicationExecutor();
        final AdSupplier adagogo = new AdagogoStreamAdSupplier(this, this, executor);
        AdSupplier facebook = new FacebookStreamAdSupplier(this);
        AdSupplier inMobi = new InMobiStreamAdSupplier(this);
        final AdSupplier facebookFirst = new OrderedMultiAdSupplier(ImmutableList.of(facebook, inMobi));
        final AdSupplier inMobiFirst = new OrderedMultiAdSupplier(ImmutableList.of(inMobi, facebook));
        // The backfill slots ask the two networks in turn first, each slot falling back on the other.
        final AdSupplier backfill = new AdSupplier() {
            private int mSlot = 0;

            @Override
            public Optional<StreamItem> get() {
                // mSlot counts calls to the backfill supplier, not stream positions: calls 0, 2, 4
                // go to facebookFirst and calls 1, 3 to inMobiFirst. The backfill is called only
                // when the in-house supplier gave nothing.
                return (mSlot++ % 2 == 0 ? facebookFirst : inMobiFirst).get();
            }
        };
        // Captured so the late result goes to the adapter of this stream, together with the
        // version check.
        final ArticleStreamAdapter adapter = mAdapter;
        // The suppliers wait for their networks, so the ads are placed off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<StreamItem> stream = placeAds(articles, adagogo, backfill, adagogoLimit, backfillLimit);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (version == mStreamVersion) {
                            adapter.update(stream);
                        }
                    }
                });
            }
        });
    }

    /**
     * The articles with an ad after each one but the last, for as long as ads come: a slot takes an
     * in-house ad while fewer than adagogoLimit of those are placed, else a backfill ad while
     * fewer than backfillLimit of those are; the first slot that neither fills ends the placing.
     */
    static List<StreamItem> placeAds(List<StreamItem> articles, AdSupplier adagogo, AdSupplier backfill,
                                     int adagogoLimit, int backfillLimit) {
        // Example: with four articles, both limits at 1 and every supplier filling, the result is
        // A, in-house ad, B, backfill ad, C, D. In the third slot both counts have reached their
        // limits, so nothing fills and the placing ends.
        List<StreamItem> stream = new ArrayList<>();
        int adagogoCount = 0;
        int backfillCount = 0;
        boolean filling = true;
        for (int i = 0; i < articles.size(); i++) {
            stream.add(articles.get(i));
            // No slot follows the last article, and an empty article list gives an empty stream.
            if (filling && i < articles.size() - 1) {
                Optional<StreamItem> ad = Optional.absent();
                // The in-house supplier is asked only below its limit, and only ads that actually
                // came count towards it.
                if (adagogoCount < adagogoLimit) {
                    ad = adagogo.get();
                    adagogoCount += ad.isPresent() ? 1 : 0;
                }
                if (!ad.isPresent() && backfillCount < backfillLimit) {
                    ad = backfill.get();
                    backfillCount += ad.isPresent() ? 1 : 0;
                }
                // Once a slot stays empty, filling stays false and no supplier is asked again for
                // the remaining articles.
                filling = ad.isPresent();
                if (filling) {
                    stream.add(ad.get());
                }
            }
        }
        return stream;
    }

    /**
     * Every adapter item is a StreamItem; the position passed on counts ad rows as well as
     * articles.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((StreamItem) parent.getItemAtPosition(position)).onClicked(view, getCategoryId(), getSubcategoryId(), position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so an item's onVisible can be called many times.
        // AdagogoStreamItemContainer, for instance, checks hasImpressionBeenSent itself. Child i
        // is the row at adapter position firstVisibleItem + i.
        for (int i = 0; i < visibleItemCount && firstVisibleItem + i < totalItemCount; i++) {
            StreamItem item = (StreamItem) view.getItemAtPosition(firstVisibleItem + i);
            item.onVisible(view.getChildAt(i), getCategoryId(), getSubcategoryId(), firstVisibleItem + i);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onNavigationPresent() {
    }

    /**
     * onNavigationAvailable, which the same structure reaches, chooses what the screen shows.
     */
    @Override
    public void onNavigationNoLongerValid() {
    }

    /**
     * Start, unchanged, failure and finish leave the screen as it is; only
     * onSubcategoryContentUpdated changes the stream.
     */
    @Override
    public void onSubcategoryContentUpdateStart() {
    }

    @Override
    public void onSubcategoryContentUnchanged() {
    }

    @Override
    public void onSubcategoryContentUpdateFailed() {
    }

    @Override
    public void onSubcategoryContentUpdateFinish() {
    }
}
