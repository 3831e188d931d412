package com.garrotor.advert.geofence;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garrotor.advert.internal.DebugLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's geofence example: makes the library's calls the way the ad SDK would and prints
 * what was stored, registered, shown, broadcast and logged (the stand-in ad server prints what it
 * receives). Run: mvn -q test -Dtest=GeofenceExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceExample extends GeofenceDevice {

    private final List<Notification> notificationsShown = new ArrayList<Notification>();
    private int logsShown;

    @Test
    public void run() throws Exception {
        System.out.println("== enable active geofencing at " + LAT + ", " + LON);
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        runServices();
        print();

        List<String> registered = GeofencingClient.getRegisteredRequestIds();
        System.out.println("== enter transition of " + registered.get(0) + " and " + registered.get(1));
        deliverTransition(Geofence.GEOFENCE_TRANSITION_ENTER, registered.get(0), registered.get(1));
        print();

        System.out.println("== Gimbal enter report of beacon-7");
        GimbalEventHandler.reportEnterEvent(app, "beacon-7", "Lobby");
        print();

        System.out.println("== diagnostic mode on: exit transition, Gimbal exit report, a new location fix");
        GeofenceSettings.setDiagnosticMode(app, true);
        deliverTransition(Geofence.GEOFENCE_TRANSITION_EXIT, registered.get(0));
        GimbalEventHandler.reportExitEvent(app, "beacon-7", "Lobby");
        locate(LAT + 0.001, LON);
        print();

        System.out.println("== the dispatch period passes");
        ShadowLooper.idleMainLooper(GeofenceSettings.getPeriodForDispatchEventsTask(app), TimeUnit.MILLISECONDS);
        runServices();
        print();

        System.out.println("== disable active geofencing");
        GeofenceSettings.setActiveGeofencingEnabled(app, false);
        runServices();
        print();

        System.out.println("== enable active geofencing without the location permission");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        runServices();
        print();
    }

    private void print() throws Exception {
        System.out.println("background service running: " + GeofenceBackgroundService.isRunning());
        System.out.println("registered geofences: " + GeofencingClient.getRegisteredRequestIds());
        JSONArray stored = GeofenceEventStoreTask.readEvents(app);
        for (int i = 0; i < stored.length(); i++) {
            System.out.println("stored event: " + stored.get(i));
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (!notificationsShown.contains(notification)) {
                notificationsShown.add(notification);
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (String broadcast : broadcasts) {
            System.out.println("local broadcast: " + broadcast);
        }
        broadcasts.clear();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(DebugLog.TAG);
        for (ShadowLog.LogItem log : logs.subList(logsShown, logs.size())) {
            System.out.println("log: " + log.msg + (log.throwable == null ? "" : " (" + log.throwable + ")"));
        }
        logsShown = logs.size();
    }
}
