/*
 * Each request method submits a download to the executor, and the executor task hands its result
 * to a runnable posted through mMainHandler. That runnable is where the held categories, feed
 * contents, pending flags and last weather change, and then a bus event goes out. Subcategory
 * content lives in one map keyed "categoryId/subcategoryId", shared by getContent and
 * requestSubcategoryUpdate. Two producers registered in the constructor replay state to late
 * subscribers: a NavigationEvent once a structure is held, and the last weather event. Every
 * settings run ends by requesting the weather.
 */
package com.obdaro.android.mln.content.warden;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.obdaro.android.Constants;
import com.obdaro.android.common.Log;
import com.obdaro.android.common.rcs.ResourceManager;
import com.obdaro.android.common.rcs.ResourceResponse;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.bus.services.WeatherUpdatedEvent;
import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.ContentStructure;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.mln.weather.data.WeatherLocationData;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

/**
 * Keeps the app's settings and content: loads settings.gz from the settings host (stored only
 * when its checksum is new), the content structure from setting 100041 (merged into the one
 * held), subcategory feeds on request and the weather of setting 100054. Downloads run on the
 * executor; state changes and bus posts happen on the main thread.
 */
public class ContentWarden {
    private static final String TAG = ContentWarden.class.getSimpleName();
    public static final String SETTINGS_SAVE_FILE_NAME = "settings.gz";

    /**
     * A feed update posts START, then one of UPDATED, UNCHANGED or FAILED, then FINISH. UNCHANGED
     * is also posted on its own, before START, for content already held.
     */
    public enum Status { START, UPDATED, UNCHANGED, FAILED, FINISH }

    /**
     * Posted on the content bus whenever a content structure is held, and produced to every new
     * subscriber once one is.
     */
    public static class NavigationEvent {
        private final ContentWarden mWarden;

        public NavigationEvent(ContentWarden warden) {
            mWarden = warden;
        }

        public ContentWarden getWarden() {
            return mWarden;
        }
    }

    /**
     * Posted on the content bus for each step of a subcategory update; UPDATED and UNCHANGED
     * carry the content.
     */
    public static class SubcategoryContentEvent {
        private final String mCategoryId;
        private final String mSubcategoryId;
        private final Status mStatus;
        private final VersionedSubcategoryContent mContent;

        public SubcategoryContentEvent(String categoryId, String subcategoryId, Status status,
                                       VersionedSubcategoryContent content) {
            mCategoryId = categoryId;
            mSubcategoryId = subcategoryId;
            mStatus = status;
            mContent = content;
        }

        public String getCategoryId() {
            return mCategoryId;
        }

        public String getSubcategoryId() {
            return mSubcategoryId;
        }

        public Status getStatus() {
            return mStatus;
        }

        public VersionedSubcategoryContent getContent() {
            return mContent;
        }
    }

    private final Context mContext;
    private final Bus mContentBus;
    private final Bus mServicesBus;
    private final ResourceManager mResources;
    private final ExecutorService mExecutor;
    private final AppSettings mSettings;
    /**
     * Main-looper handler; each executor task returns its result through it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced as a whole on each merge, never changed in place, so getCategories can hand it out
     * directly; starts empty.
     */
    private ImmutableList<Category> mCategories = ImmutableList.of();
    /**
     * Set by the first structure load that yields a list, even an empty one; gates the navigation
     * producer.
     */
    private boolean mNavigationAvailable = false;
    /**
     * Keyed "categoryId/subcategoryId"; an entry is replaced only when a fetch brings a different
     * checksum.
     */
    private final Map<String, VersionedSubcategoryContent> mContent = new HashMap<>();
    /**
     * Keys with a fetch in flight: added before the fetch and removed on the main thread when it
     * ends, so each feed has at most one fetch at a time.
     */
    private final Set<String> mPendingFeeds = new HashSet<>();
    private boolean mSettingsPending = false;
    /**
     * Null until the first weather fetch ends, so the weather producer delivers nothing before
     * then.
     */
    private WeatherUpdatedEvent mLastWeather = null;

    public ContentWarden(Context context, Bus contentBus, Bus servicesBus,
                         ResourceManager resources, ExecutorService executor) {
        // The application context is kept rather than the one passed in, since the warden holds it
        // for preferences and settings.
        mContext = context.getApplicationContext();
        mContentBus = contentBus;
        mServicesBus = servicesBus;
        mResources = resources;
        mExecutor = executor;
        mSettings = new AppSettings(mContext);
        // Otto calls a producer when a subscriber for its event type registers and delivers
        // nothing when it returns null. A new subscriber therefore gets a NavigationEvent at once
        // only after a structure is held.
        contentBus.register(new Object() {
            @Produce
            public NavigationEvent produceNavigation() {
                return mNavigationAvailable ? new NavigationEvent(ContentWarden.this) : null;
            }
        });
        servicesBus.register(new Object() {
            @Produce
            public WeatherUpdatedEvent produceWeather() {
                return mLastWeather;
            }
        });
    }

    private SharedPreferences prefs() {
        return MobileLocalNews.getSharedPreferences(mContext);
    }

    public boolean isNavigationAvailable() {
        return mNavigationAvailable;
    }

    /**
     * The categories of the content structure in their order; empty until one is loaded.
     */
    public ImmutableList<Category> getCategories() {
        return mCategories;
    }

    /**
     * Linear scan in category order; the first category with an equal id wins, and a null id
     * matches only a category whose id is null.
     */
    public Optional<Category> getCategory(String categoryId) {
        for (Category category : mCategories) {
            if (Objects.equal(categoryId, category.getId())) {
                return Optional.of(category);
            }
        }
        return Optional.absent();
    }

    public Optional<Subcategory> getSubcategory(String categoryId, String subcategoryId) {
        Optional<Category> category = getCategory(categoryId);
        // Absent when the category is missing; otherwise the category's own child lookup decides.
        return category.isPresent() ? category.get().getChildById(subcategoryId)
                                    : Optional.<Subcategory>absent();
    }

    /**
     * The latest content fetched for the subcategory, or empty content.
     */
    public VersionedSubcategoryContent getContent(String categoryId, String subcategoryId) {
        // Same key form as requestSubcategoryUpdate. A feed never fetched successfully yields the
        // shared empty instance, whose update time is 0.
        VersionedSubcategoryContent content = mContent.get(categoryId + "/" + subcategoryId);
        return content != null ? content : VersionedSubcategoryContent.empty();
    }

    // ---------------------------------------------------------------- settings and structure

    /**
     * Loads the settings, then the content structure, then the weather. A request made while one
     * runs is dropped.
     */
    public void requestSettingsUpdate() {
        // The flag is checked and set on the caller's thread and cleared only in the main-thread
        // runnable below. A second call made before that runnable runs does nothing.
        if (mSettingsPending) {
            return;
        }
        mSettingsPending = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor. The structure step comes second and reads its URL from the
                // preferences at that point.
                updateSettings();
                final List<Category> structure = loadStructure();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when the structure is null, so a failed run does not block
                        // later requests.
                        mSettingsPending = false;
                        // Null means neither a download nor a saved copy could be read; the held
                        // categories and the navigation flag then stay as they were.
                        if (structure != null) {
                            mCategories = merge(mCategories, structure);
                            mNavigationAvailable = true;
                            // Posted on every successful load, not only the first, so subscribers
                            // rebuild from the merged list.
                            mContentBus.post(new NavigationEvent(ContentWarden.this));
                        }
                        // Weather is requested whether or not the structure loaded.
                        requestWeatherUpdate();
                    }
                });
            }
        });
    }

    /**
     * The settings URL on the settings host, which a tester setting may replace.
     */
    public String getSettingsUrl() {
        // A missing or empty tester host falls back to the default host; the format receives the
        // host, then the app id.
        String host = prefs().getString(AdvancedSettingsFragment.PREFS_TESTER_SETTINGS_HOST, null);
        if (Strings.isNullOrEmpty(host)) {
            host = Constants.DEFAULT_SETTINGS_HOST;
        }
        return String.format(Constants.SETTINGS_RESOURCE_URL_FORMAT, host, MobileLocalNews.getAppId());
    }

    /**
     * Stores the downloaded settings when their checksum is new.
     */
    void updateSettings() {
        String url = getSettingsUrl();
        try {
            // Blocks on the future, so this runs off the main thread, as requestSettingsUpdate
            // does.
            ResourceResponse response = mResources.requestResource(url).get();
            String checksum = response.getChecksum();
            if (response.isError()) {
                Log.w(TAG, "Settings request failed: " + url);
            } else if (!mSettings.shouldUpdateSettingsIndex(checksum)) {
                Log.i(TAG, "Settings unchanged (checksum " + checksum + "); the stored settings stay");
            } else {
                // The old save is removed before the new one is written. The checksum is stored
                // only after mSettings.update returns, so a throw in save or update leaves the old
                // checksum and the next run tries again.
                mResources.removeAll(SETTINGS_SAVE_FILE_NAME);
                File saved = mResources.save(response, SETTINGS_SAVE_FILE_NAME);
                mSettings.update(saved);
                mSettings.storeSettingsIndexChecksum(checksum);
                Log.i(TAG, "Settings stored (checksum " + checksum + ")");
                return;
            }
            // Reached on an error response or unchanged settings: the unread body is closed.
            IOUtils.closeQuietly(response.getInputStream());
        } catch (Exception e) {
            // Any failure, including an interrupted or failed future, is only logged; the
            // structure step still runs afterwards.
            Log.w(TAG, "Settings not loaded from " + url, e);
        }
    }

    /**
     * The content structure from the network, or the last one saved; null when there is none.
     */
    List<Category> loadStructure() {
        // Without a URL in the preferences, only the saved copy is tried.
        String url = prefs().getString(AppSettings.CONTENT_FEEDS_INDEX_URL, null);
        try {
            File file = null;
            if (url != null) {
                try {
                    // The inner try keeps a network failure from skipping the fallback to the
                    // saved file. An error response also leaves file null, so the copy saved by an
                    // earlier run is read instead.
                    ResourceResponse response = mResources.requestResource(url).get();
                    if (!response.isError()) {
                        mResources.removeAll(AppSettings.CONTENT_GZ_SAVE_FILE_NAME);
                        file = mResources.save(response, AppSettings.CONTENT_GZ_SAVE_FILE_NAME);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Content structure not loaded from " + url, e);
                }
            }
            if (file == null) {
                file = mResources.getFileFromSave(AppSettings.CONTENT_GZ_SAVE_FILE_NAME);
            }
            if (file != null) {
                // The file holds gzip-compressed UTF-8 JSON of a ContentStructure;
                // try-with-resources closes the whole stream chain.
                try (Reader reader = new InputStreamReader(
                        new GZIPInputStream(new FileInputStream(file)), StandardCharsets.UTF_8)) {
                    ContentStructure structure = DataUtils.gson().fromJson(reader, ContentStructure.class);
                    List<Category> categories = structure.getCategories();
                    // A structure without categories yields an empty list rather than null, so the
                    // caller still marks navigation as available.
                    return categories != null ? categories : ImmutableList.<Category>of();
                }
            }
        } catch (Exception e) {
            // A corrupt or unreadable file ends here and returns null, leaving the held structure
            // in place.
            Log.w(TAG, "Content structure unreadable", e);
        }
        return null;
    }

    /**
     * A new content structure merged into the one held: categories that stay keep their objects,
     * updated from the new ones; new ones join; those gone are dropped. The result is in order.
     */
    public static ImmutableList<Category> merge(List<Category> current, List<Category> incoming) {
        List<Category> result = new ArrayList<>();
        for (Category category : incoming) {
            // indexOf relies on Category.equals to find the held counterpart, and only incoming
            // categories are walked. Example: held [A, B] and incoming [B', C] give [B merged with
            // B', C] before sorting, with A left out.
            int index = current.indexOf(category);
            result.add(index >= 0 ? current.get(index).merge(category) : category);
        }
        // Sorted by Category's natural order, so the incoming list order does not decide the
        // result order.
        Collections.sort(result);
        return ImmutableList.copyOf(result);
    }

    // ---------------------------------------------------------------- subcategory feeds

    /**
     * Fetches the subcategory's feed. The content already held is posted first, so a new
     * container gets it at once.
     */
    public void requestSubcategoryUpdate(Subcategory subcategory) {
        // Requires a parent on the subcategory; the key has the same form as the one getContent
        // uses.
        final String categoryId = subcategory.getParent().getId();
        final String subcategoryId = subcategory.getId();
        final String key = categoryId + "/" + subcategoryId;
        VersionedSubcategoryContent known = mContent.get(key);
        if (known != null) {
            // Happens before the pending check, so even a call made while a fetch runs delivers
            // the held content.
            mContentBus.post(new SubcategoryContentEvent(categoryId, subcategoryId, Status.UNCHANGED, known));
        }
        // Set.add returns false when a fetch for this feed is already running; such a call then
        // posts no START or FINISH of its own.
        if (!mPendingFeeds.add(key)) {
            return;
        }
        mContentBus.post(new SubcategoryContentEvent(categoryId, subcategoryId, Status.START, null));
        // The subcategory's path is used directly as the feed URL.
        final String url = subcategory.getPath();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks on the executor thread; null stands for any failure.
                final VersionedSubcategoryContent fetched = fetchFeed(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed before posting, so a subscriber that requests this feed again
                        // while handling these events starts a new fetch.
                        mPendingFeeds.remove(key);
                        if (fetched == null) {
                            post(Status.FAILED, null);
                        } else {
                            VersionedSubcategoryContent old = mContent.get(key);
                            // Objects.equal treats two null checksums as equal, which keeps the
                            // old content. Example: an old checksum "a" and a fetched "b" store
                            // the new content and post UPDATED.
                            if (old == null || !Objects.equal(old.getChecksum(), fetched.getChecksum())) {
                                mContent.put(key, fetched);
                                post(Status.UPDATED, fetched);
                            } else {
                                // With an equal checksum the held object is posted, not the new
                                // fetch, so its older update time stays.
                                post(Status.UNCHANGED, old);
                            }
                        }
                        // FINISH follows every outcome.
                        post(Status.FINISH, null);
                    }

                    private void post(Status status, VersionedSubcategoryContent content) {
                        mContentBus.post(new SubcategoryContentEvent(categoryId, subcategoryId, status, content));
                    }
                });
            }
        });
    }

    /**
     * Parses the body as a JSON array of articles, with the response checksum and the app clock's
     * time at parse. Returns null for an error response or any exception, and empty content when
     * the JSON parses to null.
     */
    private VersionedSubcategoryContent fetchFeed(String url) {
        try {
            ResourceResponse response = mResources.requestResource(url).get();
            // The stream is closed whether or not the response is an error.
            try (InputStream in = response.getInputStream()) {
                if (!response.isError()) {
                    List<Article> articles = DataUtils.gson().fromJson(
                            new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<List<Article>>() {}.getType());
                    return new VersionedSubcategoryContent(
                            articles != null ? articles : ImmutableList.<Article>of(),
                            response.getChecksum(), MobileLocalNews.getClock().timestamp());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Feed not loaded from " + url, e);
        }
        return null;
    }

    // ---------------------------------------------------------------- weather

    /**
     * Fetches the weather of the detected place, else of the settings' default place, from
     * setting 100054, unless setting 100015 hides the weather.
     */
    public void requestWeatherUpdate() {
        // Captured here and read again on the executor thread.
        final SharedPreferences prefs = prefs();
        final String weatherUrl = prefs.getString(AppSettings.WEATHER_URL, null);
        // When the widget is hidden or no weather URL is set, nothing runs and no event is posted,
        // so the last weather event stays.
        if (prefs.getBoolean(AppSettings.HIDE_WEATHER_WIDGET_BOOL, false) || Strings.isNullOrEmpty(weatherUrl)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WeatherLocationData data = null;
                try {
                    ModifiableURL url = ModifiableURL.parse(weatherUrl);
                    // The place is chosen in order: the detected location; then the default
                    // coordinates, when neither equals AppSettings.INVALID_LAT_LNG; else the
                    // default zip code, empty when unset.
                    Location location = MobileLocalNews.getDetectedLocation();
                    float lat = prefs.getFloat(AppSettings.DEFAULT_LATITUDE_FLOAT, AppSettings.INVALID_LAT_LNG);
                    float lng = prefs.getFloat(AppSettings.DEFAULT_LONGITUDE_FLOAT, AppSettings.INVALID_LAT_LNG);
                    if (location != null) {
                        url.addParam("lat", String.valueOf(location.getLatitude()))
                           .addParam("lon", String.valueOf(location.getLongitude()));
                    } else if (lat != AppSettings.INVALID_LAT_LNG && lng != AppSettings.INVALID_LAT_LNG) {
                        url.addParam("lat", String.valueOf(lat)).addParam("lon", String.valueOf(lng));
                    } else {
                        url.addParam("zip", prefs.getString(AppSettings.DEFAULT_ZIPCODE, ""));
                    }
                    ResourceResponse response = mResources.requestResource(url.toString()).get();
                    try (InputStream in = response.getInputStream()) {
                        if (!response.isError()) {
                            data = DataUtils.gson().fromJson(
                                    new InputStreamReader(in, StandardCharsets.UTF_8), WeatherLocationData.class);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Weather not loaded from " + weatherUrl, e);
                }
                // Built on failure too, with an absent Optional, so subscribers learn that the
                // fetch ended without data.
                final WeatherUpdatedEvent event = new WeatherUpdatedEvent(Optional.fromNullable(data));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before posting so the producer replays this event to subscribers
                        // that register later.
                        mLastWeather = event;
                        mServicesBus.post(event);
                    }
                });
            }
        });
    }
}
