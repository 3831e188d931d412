package com.obdaro.android.mln.application.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;

/**
 * Detects the device's location and keeps it as the app's detected location and the session's:
 * the newest last known fix of the enabled providers, or, when there is none, the default latitude
 * and longitude of the settings. Each start detects once and stops.
 */
public class LocationDetectionService extends Service {
    private static final String TAG = LocationDetectionService.class.getSimpleName();
    private static final String DEFAULT_PROVIDER = "settings";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Location location = detectLocation(this);
        // With no fix and no valid default, the detected location stays as it was.
        if (location != null) {
            MobileLocalNews.setDetectedLocation(location);
            MLNSession.getExistingInstance(this).setLocation(location);
            Log.i(TAG, "Detected " + location.getLatitude() + "," + location.getLongitude() + " (" + location.getProvider() + ")");
        }
        // stopSelf with this startId does not stop the service while a later start is still
        // waiting.
        stopSelf(startId);
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The newest fix, else the default location of the settings, else null when the settings
     * hold no valid default.
     */
    static Location detectLocation(Context context) {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Enabled providers only. Their last known fixes can be old, so the newest by time
            // wins.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                // Of fixes with equal times, the earlier provider's is kept.
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        if (best != null) {
            return best;
        }
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);
        float lat = prefs.getFloat(AppSettings.DEFAULT_LATITUDE_FLOAT, AppSettings.INVALID_LAT_LNG);
        float lng = prefs.getFloat(AppSettings.DEFAULT_LONGITUDE_FLOAT, AppSettings.INVALID_LAT_LNG);
        // A coordinate that is unset, or equal to INVALID_LAT_LNG, means there is no default.
        if (lat == AppSettings.INVALID_LAT_LNG || lng == AppSettings.INVALID_LAT_LNG) {
            return null;
        }
        Location fallback = new Location(DEFAULT_PROVIDER);
        // Through their text, so that the settings' 41.02 stays 41.02 and not 41.0200004...
        fallback.setLatitude(Double.parseDouble(Float.toString(lat)));
        fallback.setLongitude(Double.parseDouble(Float.toString(lng)));
        return fallback;
    }
}
