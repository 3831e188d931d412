package com.garrotor.advert.geofence;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.obdaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part for the geofence example and tests: the stand-in ad server, the location
 * permission and fix, running the services that the library starts and delivering transitions.
 * AsyncTasks run at once, so each call has stored its events when it returns.
 */
public abstract class GeofenceDevice {

    static final double LAT = 41.8827;
    static final double LON = -87.6233;

    Application app;
    StubServer server;
    ServiceController<GeofenceBackgroundService> background;
    final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        app.getSharedPreferences("verveapi_geofence", Context.MODE_PRIVATE).edit()
                .putString("geofenceServerUrl", server.getBaseUrl() + "/geofence").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        locate(LAT, LON);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { GeofenceUtils.geofenceServiceEnabledAction, GeofenceUtils.geofenceServiceDisabledAction,
                GeofenceUtils.geofenceDbUpdatedAction, GimbalEventHandler.ACTION_GIMBAL_START, GimbalEventHandler.ACTION_GIMBAL_STOP }) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDownDevice() throws Exception {
        if (background != null) {
            background.destroy();
            finish(background.get());
        }
        LocationServices.getGeofencingClient(app).removeGeofences(GeofencingClient.getRegisteredRequestIds());
        server.stop();
    }

    void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the services that were started since, and waits until their work is done. */
    void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (background == null) {
                background = Robolectric.buildService(GeofenceBackgroundService.class, intent).create();
            }
            background.withIntent(intent).startCommand(0, 1);
            if (shadowOf(background.get()).isStoppedBySelf()) {
                finish(background.destroy().get());
                background = null;
            }
        }
        if (background != null) {
            shadowOf(background.get().handler.getLooper()).idle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void finish(GeofenceBackgroundService service) throws InterruptedException {
        service.handler.getLooper().getThread().join(10000);
        ShadowLooper.idleMainLooper();
    }

    /** What Location Services does when the device crosses geofences: starts the transition service. */
    void deliverTransition(int transition, String... requestIds) {
        Intent intent = new Intent(app, GeofenceTransitionService.class).putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
        Robolectric.buildIntentService(GeofenceTransitionService.class, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }
}
