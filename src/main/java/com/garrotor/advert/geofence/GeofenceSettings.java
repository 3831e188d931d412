/*
 * Stores geofencing settings in one private SharedPreferences file and decides whether active
 * geofencing runs. The effective enabled state is the stored enabled flag (default true) combined
 * with a LAT flag. setActiveGeofencingEnabled hands its work to AdInfoRefreshTask, which refreshes
 * the LAT flag from the advertising-id info at most every 10 seconds and writes the requested
 * flag. On first launch, or when the effective state changes, it dispatches an ENABLE or DISABLE
 * event and starts or stops the background service. Diagnostic mode and three task periods are
 * also kept here, and each getter falls back to a default when nothing is stored.
 */
package com.garrotor.advert.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garrotor.advert.internal.AdvertisingIdProvider;
import com.garrotor.advert.internal.DebugLog;
import com.garrotor.advert.internal.PermissionChecker;
import com.garrotor.advert.internal.SharedPrefsWriter;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Maintains geofence related settings and logic.
 */
public class GeofenceSettings {

    /**
     * Default period for the query task.
     */
    private static final long defaultPeriodForQueryTask = 12 * 60 * 60 * 1000; // 12 hours

    /**
     * Default period for the sort task.
     */
    private static final long defaultPeriodForSortTask = 4 * 60 * 60 * 1000; // 4 hours

    /**
     * Default period for the dispatch events task.
     */
    private static final long defaultPeriodForDispatchEventsTask = 15 * 60 * 1000; // 15 minutes

    /**
     * Every accessor in this class reads and writes this one file, so renaming it would lose all
     * stored settings.
     */
    private static final String prefsName = "verveapi_geofence";

    /**
     * Minimum gap in milliseconds between advertising-info lookups; task runs within 10 seconds of
     * the last lookup reuse the stored LAT flag.
     */
    private static final long adInfoRefreshIntervalMillis = 10000;

    private static final String activeGeofencingEnabledKey = "activeGeofencingEnabled";
    private static final String activeGeofencingLatKey = "activeGeofencingLAT";

    /**
     * Fallback used wherever the enabled key is read, so a device that never stored a value counts
     * as enabled unless the LAT flag is set.
     */
    private static boolean defaultActiveGeofencingEnabled = true;

    /**
     * Runs after the effective state may have changed: it dispatches ENABLE or DISABLE with no ids
     * or location, then lets startOrStopGeofenceBackgroundService read the same effective state to
     * start or stop the service.
     */
    public static void onActiveGeofencingEnabledStateChanged(Context context) {
        boolean enable = isActiveGeofencingEnabled(context);
        DebugLog.debug("GeofenceSettings - active geofencing state: " + (enable ? "ENABLED" : "DISABLED"));

        GeofenceUtils.dispatchGeofenceEvent(context, enable ? GeofenceEvent.EventType.ENABLE : GeofenceEvent.EventType.DISABLE, null, null, null);
        GeofenceUtils.startOrStopGeofenceBackgroundService(context);
    }

    /**
     * Without fine location permission this does nothing, so the stored flag stays as it was and
     * no event is dispatched. Otherwise the write happens later on a background thread, so
     * isActiveGeofencingEnabled may still return the old value right after this call.
     */
    public static void setActiveGeofencingEnabled(Context context, boolean enable) {
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AdInfoRefreshTask(context, enable).execute();
        }
    }

    /**
     * True only when the enabled flag is set and the LAT flag is clear; for example, enabled true
     * with LAT true gives false.
     */
    public static boolean isActiveGeofencingEnabled(Context context) {
        // if LAT then don't collect
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(activeGeofencingEnabledKey, defaultActiveGeofencingEnabled)
                && !prefs.getBoolean(activeGeofencingLatKey, false);
    }

    /**
     * Only writes the flag; the effective state can change here without an event being dispatched
     * or the service being started or stopped.
     */
    public static void setActiveGeofencingLAT(Context context, boolean isLAT) {
        SharedPrefsWriter.putBoolean(context, prefsName, activeGeofencingLatKey, isLAT);
    }

    public static boolean getActiveGeofencingLAT(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(activeGeofencingLatKey, false);
    }

    /**
     * The context is held weakly so a queued task does not keep it alive; if it has been collected
     * when the task runs, nothing happens.
     */
    private static final class AdInfoRefreshTask extends AsyncTask<Void, Void, Void> {

        public AdInfoRefreshTask(Context context, boolean enable) {
            this.contextRef = new WeakReference<Context>(context);
            this.enable = enable;
        }

        private WeakReference<Context> contextRef;
        private boolean enable;

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            Context c = contextRef.get();
            if (c != null) {
                SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                Calendar now = Calendar.getInstance();
                // Captured before any write, so the comparison below catches a change caused by
                // either the LAT refresh or the new enabled flag.
                boolean oldEnabled = isActiveGeofencingEnabled(c);
                // The stored timestamp defaults to 0, so the first run always looks up. A call 4
                // seconds after that skips the lookup. The timestamp is written before the lookup,
                // so a lookup that fails or returns null still waits out the full interval.
                if (now.getTimeInMillis() - prefs.getLong("lastAdInfoTimeStamp", 0) >= adInfoRefreshIntervalMillis) {
                    SharedPrefsWriter.putLong(c, prefsName, "lastAdInfoTimeStamp", now.getTimeInMillis());

                    AdvertisingIdProvider idProvider = new AdvertisingIdProvider();
                    AdvertisingIdClient.Info adInfo = idProvider.getAdvertisingIdInfo(c);
                    // A null info is treated as LAT off.
                    boolean isLAT = adInfo != null && adInfo.isLimitAdTrackingEnabled();
                    if (prefs.getBoolean(activeGeofencingLatKey, false) != isLAT) {
                        setActiveGeofencingLAT(c, isLAT);
                    }
                }

                // Written only when it differs, which avoids a redundant write when the same value
                // is set again.
                if (prefs.getBoolean(activeGeofencingEnabledKey, defaultActiveGeofencingEnabled) != enable) {
                    SharedPrefsWriter.putBoolean(c, prefsName, activeGeofencingEnabledKey, enable);
                }

                // always dispatch on first launch, even if the state didn't change
                if (isActiveGeofencingFirstLaunch(c) || oldEnabled != isActiveGeofencingEnabled(c)) {
                    // Example: on the first run with enabled true and no LAT, the old and new
                    // states are both true, but the first-launch flag defaults to true, so ENABLE
                    // is dispatched once. The flag is cleared only after that dispatch, and later
                    // calls that change nothing dispatch nothing.
                    GeofenceSettings.onActiveGeofencingEnabledStateChanged(c);
                    setActiveGeofencingFirstLaunch(c, false);
                }
            }
            return null;
        }
    }

    /**
     * Enables/disables geofence diagnostic mode. When this mode is enabled, notifications and local broadcasts are issued when
     * geofence-related events occur.
     *
     * @param context context
     * @param enabled <code>true</code> to enable; <code>false</code> to disable
     */
    public static void setDiagnosticMode(Context context, boolean enabled) {
        // Stored value and handlers are touched only on an actual change, so repeating the same
        // setting does not refresh every location handler.
        if (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("geofenceDiagnosticModeEnabled", false) != enabled) {
            SharedPrefsWriter.putBoolean(context, prefsName, "geofenceDiagnosticModeEnabled", enabled);
            GeofenceLocationHandler.updateAllHandlers();
        }
    }

    public static boolean isDiagnosticModeEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean("geofenceDiagnosticModeEnabled", false);
    }

    /**
     * Sets the period that should pass between refreshes of the geofence info for the location where the device currently is.
     *
     * @param context context to use
     * @param period period in milliseconds (must be positive)
     */
    public static void setPeriodForQueryTask(Context context, long period) {
        // Zero and negative periods are rejected before anything is written; the other two period
        // setters use the same check.
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        SharedPrefsWriter.putLong(context, prefsName, "geofencePeriodForQueryTask", period);
    }

    /**
     * Returns the stored period, or 12 hours if none was ever set.
     */
    public static long getPeriodForQueryTask(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong("geofencePeriodForQueryTask", defaultPeriodForQueryTask);
    }

    public static void setPeriodForSortTask(Context context, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        SharedPrefsWriter.putLong(context, prefsName, "geofencePeriodForSortTask", period);
    }

    /**
     * Returns the stored period, or 4 hours if none was ever set.
     */
    public static long getPeriodForSortTask(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong("geofencePeriodForSortTask", defaultPeriodForSortTask);
    }

    public static void setPeriodForDispatchEventsTask(Context context, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        SharedPrefsWriter.putLong(context, prefsName, "geofencePeriodForDispatchEventsTask", period);
    }

    /**
     * Returns the stored period, or 15 minutes if none was ever set.
     */
    public static long getPeriodForDispatchEventsTask(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong("geofencePeriodForDispatchEventsTask", defaultPeriodForDispatchEventsTask);
    }

    static void setActiveGeofencingFirstLaunch(Context context, boolean firstLaunch) {
        SharedPrefsWriter.putBoolean(context, prefsName, "activeGeofencingFirstLaunch", firstLaunch);
    }

    /**
     * Defaults to true until AdInfoRefreshTask clears it after its first dispatch.
     */
    static boolean isActiveGeofencingFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean("activeGeofencingFirstLaunch", true);
    }
}
