package com.garrotor.advert.geofence;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.garrotor.advert.internal.PermissionChecker;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The background service's view of the device's location, through LocationManager. In diagnostic
 * mode a running handler also follows the location fixes and shows each one as a diagnostic
 * notification; updateAllHandlers applies a change of that mode to every running handler.
 */
class GeofenceLocationHandler implements LocationListener {

    /**
     * Copy-on-write so that updateAllHandlers can iterate while handlers start or stop on other
     * threads.
     */
    private static final Set<GeofenceLocationHandler> handlers = new CopyOnWriteArraySet<GeofenceLocationHandler>();

    private final Context context;
    private final LocationManager locationManager;

    GeofenceLocationHandler(Context context) {
        // The application context keeps the handler from holding on to the service.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void updateAllHandlers() {
        for (GeofenceLocationHandler handler : handlers) {
            handler.update();
        }
    }

    void start() {
        handlers.add(this);
        update();
    }

    void stop() {
        handlers.remove(this);
        locationManager.removeUpdates(this);
    }

    private void update() {
        // Removing first means a repeated update never registers twice, and turning diagnostic
        // mode off stops the updates.
        locationManager.removeUpdates(this);
        if (GeofenceSettings.isDiagnosticModeEnabled(context)
                && PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The passive provider only passes on fixes that others asked for; 0 ms and 0 m take
            // every one, delivered on the main thread.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
    }

    /**
     * @return the newest last known location of the enabled providers, or <code>null</code> when there is none or
     *         the location permission is missing
     */
    Location getLocation() {
        Location newest = null;
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Only enabled providers; the newest fix by its time wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    @Override
    public void onLocationChanged(Location location) {
        GeofenceUtils.showDiagnosticNotification(context,
                String.format(Locale.US, "Location: %.5f, %.5f", location.getLatitude(), location.getLongitude()));
    }
}
