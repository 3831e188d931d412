/*
 * Keeps one analytics session for the whole process, made of a SessionInfo holding the session's
 * times, id and place, a list of event recorders, and a paywall. buildInstance reads shared
 * preferences to decide which recorders join the list after the counting recorder, which is always
 * first, and getExistingInstance or getNewInstance store the result in a static field under one
 * lock. Activity lifecycle calls and events then go to every recorder in list order, and activity
 * changes are also posted on the service bus. start, end and recordEvent stamp the info's end
 * time, which isExpired measures idle time from, and queueStore writes the info as JSON on a
 * background executor.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.adobe.analytics.AdobeAnalyticsRecorder;
import com.obdaro.android.mln.session.adobe.analytics.AdobeSettingConfig;
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder;
import com.obdaro.android.mln.session.doapp.analytics.CounterRecorder;
import com.obdaro.android.mln.session.doapp.analytics.DebugEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.MLNEventFactory;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsRecorder;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastAnalyticsRecorder;
import com.obdaro.android.mln.session.sentry.SentryUncaughtExceptionHandler;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.paywall.FailSafePaywall;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallService;
import com.obdaro.time.Clock;
import com.obdaro.time.SystemClock;
import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Container for all session related items.  Contains metadata about session, event recorders to
 * handle user actions, and keeps track of specific content.
 * <p/>
 * Creation of instances is handled by two methods - getNewInstance(context), which always builds
 * a fresh session, and getExistingInstance(context), which reuses the cached or most recently
 * stored session when available.
 *
 */
public class MLNSession implements MLNMetricCounter, ReadableSessionInfo, AdMetricCounter {
    /**
     * isExpired compares against this limit strictly, so a gap of exactly this length still counts
     * as active.
     */
    private static final long APP_TIMEOUT_LENGTH = 600000; //10 min in ms -- 10 * 60 * 1000
    /**
     * The cached session, written only while sCreationLock is held: getNewInstance replaces it and
     * getExistingInstance fills it on first use.
     */
    private static MLNSession sInstance;
    private static final String TAG = MLNSession.class.getSimpleName();
    /**
     * Guards building and replacing sInstance, so that two threads cannot each build their own
     * session.
     */
    private final static Object sCreationLock = new Object();
    private static final String GOOGLE_ANALYTICS_OPT_OUT = TAG + ".GOOGLE_ANALYTICS_OPT_OUT";
    private boolean mDebugMode = false;
    private Clock mClock;
    private SessionInfo mInfo; // The current session info
    /**
     * Copy-on-write, so recorders can be added or removed while another thread is dispatching;
     * each loop walks the snapshot taken when it began.
     */
    private List<EventRecorder> mRecorders;
    private final String appName;
    private final String appVersion;
    private MLNEventFactory mEventFactory = null;
    /**
     * Also the first entry of mRecorders, so it receives every call, and the counter getters read
     * their values from it.
     */
    private CounterRecorder mCountingRecorder;
    private Paywall mPaywall;
    /**
     * Stays null until buildInstance sets it; notifyBusOfActivityEvent skips posting while it is
     * null.
     */
    private Bus mServiceBus;

    // Inner Classes --------------------------------------------------------------------

    /**
     * A runnable that can asynch save a session info file
     *
     */
    private static class SessionPersister implements Runnable {

        /**
         * The context and Gson are held weakly, so a queued task that runs after they are
         * collected skips the write instead of keeping them alive.
         */
        private WeakReference<Context> wContext;
        private WeakReference<Gson> wGson;
        /**
         * Held strongly and serialized only when run, so changes made to the info after queueing
         * but before running are written as well.
         */
        private SessionInfo mInfo;

        public SessionPersister(Context context, Gson gson, SessionInfo info) {
            // Only the application context is kept, never an activity.
            this.wContext = new WeakReference<Context>(context.getApplicationContext());
            this.wGson = new WeakReference<Gson>(gson);
            this.mInfo = info;
        }

        @Override
        public void run() {
            Context context = wContext.get();
            Gson gson = wGson.get();

            // Did we wait too long and the weak references got wiped before we got here?
            if (context != null && gson != null && mInfo != null) {
                // The info itself decides where its file lives.
                File sessionFile = mInfo.getSessionInfoFile(context);

                // If a folder structure does not exist, then build what you need to write the file
                if (!sessionFile.exists()) {
                    try {
                        File sessionDirectory = sessionFile.getParentFile();
                        if (!sessionDirectory.exists()) {
                            sessionDirectory.mkdirs();
                        }

                        // A failure here is only logged; the write below still runs and reports
                        // its own errors.
                        sessionFile.createNewFile();
                    } catch (IOException e) {
                        Log.d(TAG, "Could not create session file!", e);
                    }
                }

                // Opening the stream without append truncates the file, so the JSON fully
                // replaces the previous contents. It is closed also when writing throws.
                try (FileOutputStream outputStream = new FileOutputStream(sessionFile)) {
                    String json = gson.toJson(mInfo);

                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                    outputStreamWriter.write(json);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    outputStream.flush();
                    outputStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // State --------------------------------------------------------------------------------

    /**
     * Private constructor argument
     *
     * @param clock the clock to use for time related calculations; the system clock is used when null
     */
    private MLNSession(Context context, Clock clock, SessionInfo info) {
        // The counting recorder goes in first, so it comes before every recorder that
        // buildInstance adds.
        this.mClock = clock != null ? clock : SystemClock.getInstance();
        this.mInfo = info;
        this.mRecorders = new CopyOnWriteArrayList<EventRecorder>();
        this.mCountingRecorder = new CounterRecorder();
        this.mRecorders.add(mCountingRecorder);
        // Name and version are read once here and handed to each recorder on attach and
        // startSession.
        this.appName = MobileLocalNews.getAppName();
        this.appVersion = MobileLocalNews.getAppVersion();
        this.mEventFactory = new MLNEventFactory(this);
    }

    // Session Builder ------------------------------------------------------------------------


    /**
     * Builds an instance of the current session
     *
     * @param context [NonNull] context to use for shared preferences
     * @return an instance of the session.
     */
    private static MLNSession buildInstance(Context context, boolean reuse) {
        // Both factory methods already hold this lock when they call this; Java monitors are
        // reentrant, so the nested lock does not block.
        synchronized (sCreationLock) {
            final Context appContext = context.getApplicationContext();
            Clock clock = SystemClock.getInstance();
            final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(appContext);

            // May be null when no session has been stored yet.
            SessionInfo existingMostRecentSession = SessionInfo.getExistingMostRecentSession(context, DataUtils.gson());
            SessionInfo sessionInfo;

            // See if we can use an old session or if we need a new one.
            if (existingMostRecentSession != null && reuse) {
                sessionInfo = existingMostRecentSession;
            } else {
                // A new session gets the previous one, which may be null, passed in; with reuse
                // set but nothing stored, a new one is made too.
                sessionInfo = SessionInfo.getNewSessionInfo(context, clock, existingMostRecentSession);
            }

            final MLNSession result = new MLNSession(appContext, clock, sessionInfo);
            // The application context must be the app's own Application subclass, or this cast
            // throws ClassCastException.
            final MobileLocalNews mln = (MobileLocalNews) appContext;
            Bus serviceBus = mln.getServicesBus();
            result.mServiceBus = serviceBus;

            // In test mode the debug recorder sits right after the counting recorder, ahead of
            // every tracker.
            if (MobileLocalNews.isInTestMode()) {
                result.addRecorder(new DebugEventRecorder(clock));
            }

            // ADMIN GOOGLE_ANALYTICS
            String adminTrackerJSON = prefs.getString(AppSettings.GOOGLE_ANALYTICS_NATIVE_ADMIN, null);
            // Both null and empty values disable this tracker; the JSON string is passed to the
            // recorder unparsed.
            if (!Strings.isNullOrEmpty(adminTrackerJSON)) {
                Log.d(TAG, "Enabling Admin Google Analytics");
                Optional<EventRecorder> oRecorder = createGoogleAnalyticsRecorder(adminTrackerJSON, true);
                if (oRecorder.isPresent()) {
                    Log.d(TAG, "Attaching Admin Google Analytics");
                    result.addRecorder(oRecorder.get());
                } else {
                    Log.d(TAG, "Failed loading extension for Google Analytics");
                }
            } else {
                Log.d(TAG, "Disabling Admin Google Analytics");
            }

            // PARTNER GOOGLE_ANALYTICS
            String partnerTrackerJSON = prefs.getString(AppSettings.GOOGLE_ANALYTICS_NATIVE_PARTNER, null);
            if (!Strings.isNullOrEmpty(partnerTrackerJSON)) {
                Log.d(TAG, "Enabling Partner Google Analytics");
                Optional<EventRecorder> oRecorder = createGoogleAnalyticsRecorder(partnerTrackerJSON, false);
                if (oRecorder.isPresent()) {
                    Log.d(TAG, "Attaching Partner Google Analytics");
                    result.addRecorder(oRecorder.get());
                } else {
                    Log.d(TAG, "Failed loading extension for Google Analytics");
                }
            } else {
                Log.d(TAG, "Disabling Partner Google Analytics");
            }

            // Comscore Analytics
            String comScoreClientId = prefs.getString(AppSettings.COMSCORE_CLIENT_ID, null);
            String comScorePubSecret = prefs.getString(AppSettings.COMSCORE_PUB_SEC, null);
            // The client id and the secret must both be non-empty; if either is missing, no
            // recorder is added.
            if (!Strings.isNullOrEmpty(comScoreClientId) && !Strings.isNullOrEmpty(comScorePubSecret)) {
                Optional<EventRecorder> oRecorder = createComscoreRecorder(comScoreClientId, comScorePubSecret);
                if (oRecorder.isPresent()) {
                    result.addRecorder(oRecorder.get());
                    Log.d(TAG, "Attaching ComScore Analytics");
                } else {
                    Log.d(TAG, "Failed loading extension for ComScore Analytics");
                }
            } else {
                Log.d(TAG, "Disabling ComScore Analytics");
            }

            // Adobe Analytics
            String adobeMetricsConfig = prefs.getString(AppSettings.ADOBE_METRICS_CONFIG, null);
            if (!Strings.isNullOrEmpty(adobeMetricsConfig)) {
                // Adobe needs two switches: this preference must parse to a config with enabled
                // set, and the bundled asset must hold text other than empty or exactly DISABLED.
                AdobeSettingConfig config = DataUtils.gson().fromJson(adobeMetricsConfig, AdobeSettingConfig.class);
                if ((config != null) && (config.isEnabled())) {
                    Log.d(TAG, "Adobe Analytics setting enable : true");
                    // Any exception while opening or reading the asset, such as a missing file,
                    // skips Adobe and is only logged.
                    try (InputStream configStream = context.getAssets().open("ADBMobileConfig.json")) {
                        String configContent = IOUtils.toString(configStream);
                        if (!Strings.isNullOrEmpty(configContent) && !"DISABLED".equals(configContent)) {
                            Log.d(TAG, "Found Adobe Analytics config json");
                            result.addRecorder(createAdobeRecorder().get());
                        } else {
                            Log.d(TAG, "Found empty or \"DISABLED\" Adobe Analytics config json");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Could not access assets to find Adobe Analytics config json");
                    }
                } else {
                    Log.d(TAG, "Adobe Analytics setting enable : false");
                }
            } else {
                Log.d(TAG, "Adobe Analytics setting not present, assuming false");
            }


            // Unlike the other trackers, Quantcast is added even when no id is configured, with
            // null passed in.
            String quantcastId = prefs.getString(AppSettings.QUANTCAST_ID, null);
            Optional<EventRecorder> oRecorder;
            if (!Strings.isNullOrEmpty(quantcastId)) {
                oRecorder = createQuantcastRecorder(quantcastId);

            } else {
                oRecorder = createQuantcastRecorder(null);
            }
            if (oRecorder.isPresent()) {
                Log.d(TAG, "Attaching Partner Quantcast Analytics");
                result.addRecorder(oRecorder.get());
            } else {
                Log.d(TAG, "Failed loading extension for Quantcast Analytics");
            }

            // Null when the preference is absent; the value is passed to PaywallService as it is.
            String paywallConfig = prefs.getString("100142", null);
            // Keeps letters, digits and whitespace, then turns each whitespace character into an
            // underscore; for an app name of My News 5! this gives My_News_5, and the folder
            // My_News_5-paywall under the files directory.
            String cleanName = CharMatcher.javaLetterOrDigit().or(CharMatcher.whitespace())
                    .retainFrom(MobileLocalNews.getAppName());
            cleanName = CharMatcher.whitespace().replaceFrom(cleanName, '_');
            File paywallStorage = new File(context.getFilesDir(), cleanName + "-paywall");
            if (!paywallStorage.exists()) {
                paywallStorage.mkdirs();
            }
            PaywallService paywallService = new PaywallService(paywallConfig, paywallStorage);

            // getPaywall hands out this wrapper, not the service itself.
            result.mPaywall = new FailSafePaywall(paywallService);
            Log.d(TAG, "PAYWALL Enabled: " + result.mPaywall.getStatus().isPaywallEnabled());

            // Debug mode is switched on last, after all recorders, and only in test mode.
            if (MobileLocalNews.isInTestMode()) {
                result.setDebugMode(true);
            }

            return result;
        }
    }

    /**
     * Always returns a present Optional, even when the id is null.
     */
    private static Optional<EventRecorder> createQuantcastRecorder(String quantcastId) {
        return Optional.of(new QuantcastAnalyticsRecorder(quantcastId));
    }

    private static Optional<EventRecorder> createAdobeRecorder() {
        return Optional.of(new AdobeAnalyticsRecorder());
    }


    private static Optional<EventRecorder> createComscoreRecorder(String comScoreClientId, String comScorePubSecret) {
        return Optional.of(new ComscoreEventRecorder(comScoreClientId, comScorePubSecret));
    }

    /**
     * Create a Google Analytics recorder using the json Tracker data
     *
     * @param jsonConfig  -- the json Tracker data
     * @param isAdmin -- true for the Admin Tracker, false for the Partner Tracker
     * @return a recorder to use
     */
    private static Optional<EventRecorder> createGoogleAnalyticsRecorder(String jsonConfig, boolean isAdmin) {
        // isAdmin selects whether the recorder acts as the admin tracker or the partner tracker.
        return Optional.of(new GoogleAnalyticsRecorder(jsonConfig, isAdmin));
    }


    /**
     * Installs a sentry client into the UncaughtExceptionHandler for the default thread, if a
     * Sentry DSN is configured.
     *
     * @param context
     */
    public static void installSentryUnhandledExceptionHandler(Context context) {
        // A null or empty DSN means no handler is installed.
        String sentryDsn = MobileLocalNews.getSharedPreferences(context.getApplicationContext())
                .getString(AppSettings.SENTRY_DSN, null);
        if (!Strings.isNullOrEmpty(sentryDsn)) {
            SentryUncaughtExceptionHandler.installExceptionHandler(context, sentryDsn,
                    MobileLocalNews.getAppId(), MobileLocalNews.getAppName(), MobileLocalNews.getAppVersion());
        }
    }


    // Delegate Methods ----------------------------------------------------------------------

    /**
     * Gets the reference instance, or a new instance if none was yet created.
     *
     * @param context [NonNull]
     * @return an MLNSession instance that can be used throughout the app.  It is guaranteed to
     * never be null, given that the context is valid.
     */
    public static MLNSession getExistingInstance(Context context) {
        // Only the first call builds, reusing the stored session and attaching recorders to the
        // context; later calls return the cached instance without checking isExpired.
        synchronized (sCreationLock) {
            if (sInstance == null) {
                sInstance = buildInstance(context, true);
                sInstance.attachToContext(context);
                Log.d(TAG, "Existing Instance: Restored session instance " + sInstance.getSessionId());
            } else {
                Log.d(TAG, "Existing Instance: Using cached session instance " + sInstance.getSessionId());
            }

            return sInstance;
        }
    }

    /**
     * Always creates/replaces the old instance with a new one.
     *
     * @param context
     * @return the newly started session
     */
    public static MLNSession getNewInstance(Context context) {
        synchronized (sCreationLock) {
            // Whatever instance was cached is simply dropped from the field; the new one is built
            // from scratch and started, which stamps its end time and calls startSession on each
            // recorder.
            sInstance = buildInstance(context, false);
            Log.d(TAG, "New Instance: Created all new instance " + sInstance.getSessionId());
            sInstance.start(context);
        }

        return sInstance;
    }

    /**
     * Appended after the existing recorders, so it hears each call last; adding the same recorder
     * twice makes it hear each call twice.
     */
    public void addRecorder(EventRecorder recorder) {
        mRecorders.add(recorder);
    }

    /**
     * Passes the name and version captured in the constructor to each recorder in list order.
     */
    public void attachToContext(Context context) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.attach(context, appName, appVersion);
            }
        }
    }

    /**
     * The end time is stamped before the recorders are told, so endSession sees the final end date
     * through this session.
     */
    public void end(Context context) {
        mInfo.updateEndTime(mClock);

        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.endSession(context, this);
            }
        }

    }

    /**
     * The counts come from the counting recorder, not from SessionInfo.
     */
    @Override
    public int getArticlesViewed() {
        return mCountingRecorder.getArticlesViewed();
    }

    @Override
    public int getBannerAdRotations() {
        return mCountingRecorder.getBannerAdRotations();
    }

    @Override
    public int getCategoriesVisited() {
        return mCountingRecorder.getCategoriesVisited();
    }

    public Clock getClock() {
        return mClock;
    }

    /**
     * Package-private; isExpired and the end-time stamps use whichever clock is set at the moment
     * they are called.
     */
    void setClock(Clock clock) {
        this.mClock = clock;
    }

    @Override
    public Duration getDuration() {
        return mInfo.getDuration();
    }

    @Override
    public DateTime getEndDate() {
        return mInfo.getEndDate();
    }

    public MLNEventFactory getEventFactory() {
        return mEventFactory;
    }

    @Override
    public SessionInfo getLastSession() {
        return mInfo.getLastSession();
    }

    @Override
    public double getLatitude() {
        return mInfo.getLatitude();
    }

    @Override
    public double getLongitude() {
        return mInfo.getLongitude();
    }

    @Override
    public String getSessionId() {
        return mInfo.getSessionId();
    }

    @Override
    public DateTime getStartDate() {
        return mInfo.getStartDate();
    }

    @Override
    public int getSubcategoriesVisited() {
        return mCountingRecorder.getSubcategoriesVisited();
    }

    public boolean inDebugMode() {
        return mDebugMode;
    }

    @Override
    public boolean isClosed() {
        return mInfo.isClosed();
    }

    /**
     * Measures from the last stamped end time to now on mClock; with an end time of 12:00:00 and a
     * now of 12:10:00 the gap is 600000 ms, which is not greater than the limit, so the result is
     * false, while at 12:10:01 the gap is 601000 ms and the result is true.
     */
    public boolean isExpired() {
        DateTime now = mClock.now();
        DateTime paused = mInfo.getEndDate();
        Duration away = new Duration(paused, now);

        return away.getMillis() > APP_TIMEOUT_LENGTH;
    }

    /**
     * Does nothing when the shared executor is missing or shut down; otherwise the write happens
     * later on that executor, so the file can trail the in-memory info.
     */
    public void queueStore(Context context) {
        ExecutorService execServ = ((MobileLocalNews) context.getApplicationContext()).getSharedExecutor();
        if (execServ != null && !execServ.isShutdown()) {
            Runnable r = new SessionPersister(context, DataUtils.gson(), mInfo);
            execServ.submit(r);
        }
    }

    /**
     * Recorders hear of the activity before the bus does; the bus event carries the canonical
     * class name, which Java gives as null for anonymous and local classes.
     */
    public void recordActivityCreated(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityCreated(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.CREATED);
    }

    /**
     * Same order as the other lifecycle hooks: recorders first, then the bus.
     */
    public void recordActivityDestroyed(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityDestroyed(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.DESTROYED);
    }

    public void recordActivityPaused(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityPaused(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.PAUSED);
    }

    /**
     * Each recorder sees the resume before subscribers on the bus do.
     */
    public void recordActivityResumed(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityResumed(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.RESUMED);
    }

    public void recordActivityStarted(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityStarted(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.STARTED);
    }

    /**
     * Recorders are told first; the STOPPED event is then posted if a bus is set.
     */
    public void recordActivityStopped(Activity activity) {
        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onActivityStopped(activity);
            }
        }
        notifyBusOfActivityEvent(activity.getClass().getCanonicalName(), ActivityEvent.Action.STOPPED);
    }

    /**
     * Each event pushes the session's end time forward before dispatch, so isExpired counts idle
     * time from the latest event.
     */
    public void recordEvent(Event event) {
        mInfo.updateEndTime(mClock);

        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.onEvent(event);
            }
        }
    }

    /**
     * An ActivityEvent is built only when a bus is present.
     */
    private void notifyBusOfActivityEvent(String activityName, ActivityEvent.Action action) {
        if (mServiceBus != null) {
            ActivityEvent event = ActivityEvent.builder()
                    .action(action)
                    .activityName(activityName)
                    .build();

            mServiceBus.post(event);
        }
    }

    /**
     * Removes the first equal entry, if there is one; removing a recorder that is not in the list
     * does nothing.
     */
    public void removeRecorder(EventRecorder recorder) {
        this.mRecorders.remove(recorder);
    }

    /**
     * The place detected for the session, kept in its info.
     */
    public void setLocation(Location location) {
        // location must not be null; both coordinates go into the info that queueStore later
        // writes.
        mInfo.setLatitude(location.getLatitude());
        mInfo.setLongitude(location.getLongitude());
    }

    public void setDebugMode(boolean on) {
        mDebugMode = on;
    }

    /**
     * The end time is stamped first, then startSession is called on each recorder in list order
     * with this session, so recorders can read its info.
     */
    public void start(Context context) {
        mInfo.updateEndTime(mClock);

        if (!mRecorders.isEmpty()) {
            for (EventRecorder recorder : mRecorders) {
                recorder.startSession(context, appName, appVersion, this);
            }
        }
    }

    /**
     * Set by buildInstance, so instances from either factory method have it.
     */
    public Paywall getPaywall() {
        return this.mPaywall;
    }
}
