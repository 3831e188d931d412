/*
 * onCreate fills the static name, id and version fields, sets up image loading, and builds the
 * resource manager and the content warden. Both of these share the cached thread pool and the two
 * buses. It then installs the exception handler and starts a fresh session. The static getters
 * read fields set in onCreate, so they return null before it has run. Most of the app reaches its
 * services through this one instance.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obdaro.android.Constants;
import com.obdaro.android.common.Log;
import com.obdaro.android.common.rcs.ResourceManager;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.roots.RootMode;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.time.Clock;
import com.obdaro.time.SystemClock;
import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.MoreExecutors;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.otto.Bus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the app's name, version and id, its preferences, clock, buses and shared
 * executor.
 */
public class MobileLocalNews extends Application {
    private static final String TAG = MobileLocalNews.class.getSimpleName();

    /**
     * Started when the app starts; the front page stops it once it shows.
     */
    public static Stopwatch STOPWATCH;

    private static String sAppName;
    private static String sAppVersion;
    private static String sAppId;
    private static Location sDetectedLocation;

    private final Bus mServicesBus = new Bus("services");
    private final Bus mContentBus = new Bus("content");
    private final ExecutorService mSharedExecutor = Executors.newCachedThreadPool();
    private ContentWarden mContentWarden;
    private ResourceManager mResourceManager;

    @Override
    public void onCreate() {
        // Started before super.onCreate, so the measured start time covers all of the setup below.
        STOPWATCH = Stopwatch.createStarted();
        super.onCreate();
        sAppName = getString(R.string.app_name);
        sAppId = getString(R.string.app_id);
        try {
            // If the lookup fails, sAppVersion stays null, and getUserAgent and AppDataUtils then
            // pass null on as the version.
            sAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
        }
        // Every image is cached both in memory and on disk by default. The disk cache has no size
        // limit and lives in the app's own cache folder under IMAGE_CACHE_PATH.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, Constants.IMAGE_CACHE_PATH)))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        // The manager runs on a listening view of the same pool the warden uses, so both share its
        // threads.
        mResourceManager = new ResourceManager(this, MoreExecutors.listeningDecorator(mSharedExecutor));
        // Built after the resource manager, because the warden needs it along with both buses and
        // the pool.
        mContentWarden = new ContentWarden(this, mContentBus, mServicesBus, mResourceManager, mSharedExecutor);
        MLNSession.installSentryUnhandledExceptionHandler(this);
        // Runs last, after the exception handler is installed, so the first session starts with
        // everything above in place.
        MLNSession.getNewInstance(this);
    }

    public static String getAppName() {
        return sAppName;
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static boolean isInTestMode() {
        // Returns false before onCreate, because equals(null) is false.
        return Constants.TEST_MODE_APP_ID.equals(sAppId);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Goes through the application context, so any activity or service gets the same default
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Clock getClock() {
        return SystemClock.getInstance();
    }

    public static String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getUserAgent() {
        // The arguments are, in order: OS release, phone model, app version and app id.
        return String.format(Constants.USER_AGENT_FORMAT, Build.VERSION.RELEASE, getPhoneModel(),
                sAppVersion, sAppId);
    }

    /**
     * The last location found, or null when none is known yet.
     */
    public static Location getDetectedLocation() {
        return sDetectedLocation;
    }

    public static void setDetectedLocation(Location location) {
        // Set by LocationDetectionService. While it is null, AppDataUtils sends the default lat
        // and lng instead.
        sDetectedLocation = location;
    }

    public Bus getServicesBus() {
        return mServicesBus;
    }

    public Bus getContentBus() {
        return mContentBus;
    }

    public ContentWarden getContentWarden() {
        return mContentWarden;
    }

    /**
     * The app's one ResourceManager: each one sets http-request's connection factory for the
     * whole process and opens the resource cache folder.
     */
    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    public static RootMode getMode(Context context) {
        // Always FRONT_PAGE; the context is not read.
        return RootMode.FRONT_PAGE;
    }

    public ExecutorService getSharedExecutor() {
        return mSharedExecutor;
    }
}
