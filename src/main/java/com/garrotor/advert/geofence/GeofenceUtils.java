/*
 * Static helpers for the geofence package. A Google Play services check guards every registration
 * call to GeofenceRequester and the service start. Starting or stopping the background service
 * depends on location permission, the effective enabled state and whether the service is running.
 * Regions are converted to Geofence objects and request ids. Event dispatch builds events, stores
 * them asynchronously, and then sends broadcasts and a notification, both gated by diagnostic
 * mode; forwardServiceStateBroadcast is the exception and is called on every dispatch.
 */
package com.garrotor.advert.geofence;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.garrotor.advert.internal.DebugLog;
import com.garrotor.advert.internal.PermissionChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utilities and resources for geofence handling.
 */
public class GeofenceUtils {

    // Geofence local events types
    static final String geofenceServiceEnabledAction = "GEOFENCE_SERVICE_ENABLED"; // also Gimbal service started
    /**
     * sendDiagnosticBroadcast passes every action to forwardServiceStateBroadcast, which compares
     * it by equals with the enabled and disabled actions and translates only those two.
     */
    static final String geofenceServiceDisabledAction = "GEOFENCE_SERVICE_DISABLED"; // also Gimbal service stopped
    static final String geofenceDbUpdatedAction = "GEOFENCE_DB_UPDATED";

    /**
     * Checks if Google Play services is available
     * 
     * @param context context
     * @return <CODE>true</CODE> if Play services is available
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any exception, such as the library being absent, leaves the result false, so callers
        // treat it as unavailable.
        boolean isAvailable = false;

        // check Google Play services
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                isAvailable = true;
            }

        } catch (Exception e) {
            // proceed, for instance in case the library is missing
            DebugLog.error("GooglePlayServices not available", e);
        }
        return isAvailable;
    }

    /**
     * Handles starting & stopping of Geofence service.
     * 
     * @param context context
     */
    public static void startOrStopGeofenceBackgroundService(Context context) {
        // Without fine location permission neither branch runs. Starting also needs Play services,
        // but stopping does not. Both start and stop are sent through startService, with the
        // action string telling the service which one to do.
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // start the service if not already running
            if (!GeofenceBackgroundService.isRunning() && GeofenceSettings.isActiveGeofencingEnabled(context)
                    && GeofenceUtils.isGooglePlayServicesAvailable(context)) {
                Context appContext = context.getApplicationContext();
                Intent geofencingIntent = new Intent(appContext, GeofenceBackgroundService.class);
                geofencingIntent.setAction("start");
                appContext.startService(geofencingIntent);
            }

            // stop the service if running
            if (GeofenceBackgroundService.isRunning() && !GeofenceSettings.isActiveGeofencingEnabled(context)) {
                Context appContext = context.getApplicationContext();
                Intent geofencingIntent = new Intent(appContext, GeofenceBackgroundService.class);
                geofencingIntent.setAction("stop");
                appContext.startService(geofencingIntent);
            }
        }
    }

    /**
     * A fixed request code of 0 and the same target component mean repeated calls return the same
     * PendingIntent, so every registration delivers transitions to GeofenceTransitionService.
     */
    static PendingIntent getTransitionPendingIntent(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, GeofenceTransitionService.class);
        // Return the PendingIntent
        return PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers the given geofences.
     *
     * @param callback
     *            will get called on errors
     */
    static void addGeofences(Context context, List<Geofence> geofenceList, GeofenceRequestCallback callback) {
        // When Play services is unavailable, the callback gets the error synchronously and no
        // requester is created, so the callback must not be null. The same pattern applies to
        // removeGeofences and removeAllGeofences.
        if (!GeofenceUtils.isGooglePlayServicesAvailable(context)) {
            callback.onRequestError(GeofenceRequester.RequestType.ADD_LIST, new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            GeofenceRequester requester = new GeofenceRequester(appContext);
            requester.addGeofences(geofenceList, callback);
        }
    }

    /**
     * @param context
     *            provided context
     * @param geofenceList
     *            list of geofences to unregister
     * @param callback
     *            will get called on errors
     */
    static void removeGeofences(Context context, List<Geofence> geofenceList, GeofenceRequestCallback callback) {
        if (!GeofenceUtils.isGooglePlayServicesAvailable(context)) {
            callback.onRequestError(GeofenceRequester.RequestType.REMOVE_LIST, new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            GeofenceRequester requester = new GeofenceRequester(appContext);
            requester.removeGeofences(geofenceList, callback);
        }
    }

    /**
     * Unregister ALL geofences
     * 
     * @param context
     *            provided context
     * @param callback
     *            will get called on errors
     */
    static void removeAllGeofences(Context context, GeofenceRequestCallback callback) {
        if (!GeofenceUtils.isGooglePlayServicesAvailable(context)) {
            callback.onRequestError(GeofenceRequester.RequestType.REMOVE_ALL, new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            GeofenceRequester requester = new GeofenceRequester(appContext);
            requester.removeAllGeofences(callback);
        }
    }

    /**
     * Returns null for null input; otherwise one Geofence per region, in the same order.
     */
    static List<Geofence> toGeofences(List<GeofenceRegion> regions) {
        List<Geofence> geofences;
        if (regions == null) {
            geofences = null;
        } else {
            geofences = new ArrayList<Geofence>(regions.size());
            for (GeofenceRegion region : regions) {
                geofences.add(region.toGeofence());
            }
        }
        return geofences;
    }

    /**
     * Returns null for null input; otherwise the ids line up index by index with the regions.
     */
    static String[] toRequestIds(List<GeofenceRegion> regions) {
        String[] ids;
        if (regions == null) {
            ids = null;
        } else {
            ids = new String[regions.size()];
            for (int i = 0; i < regions.size(); i++) {
                ids[i] = regions.get(i).getId();
            }
        }
        return ids;
    }

    /**
     * Sends geofence events
     * 
     * @param context
     *            provided context
     * @param eventType
     *            event type
     * @param monitoredType
     *            monitored type
     * @param monitoredIds
     *            optional, of event
     * @param location
     *            optional, of event
     */
    static void dispatchGeofenceEvent(Context context, GeofenceEvent.EventType eventType, GeofenceEvent.MonitoredType monitoredType, String[] monitoredIds, Location location) {
        // Example: ids {"a","b"} yield two events of the same type, each with its own Date. With
        // no ids but a location you get one event with latitude and longitude. With neither you
        // get one event with null coordinates. An empty array is treated like null here.
        Context appContext = context.getApplicationContext();
        List<GeofenceEvent> events;

        // event data
        if (monitoredIds != null && monitoredIds.length > 0) {
            // one event for each monitored
            events = new ArrayList<GeofenceEvent>(monitoredIds.length);
            for (String monitoredId : monitoredIds) {
                events.add(new GeofenceEvent(eventType, new Date(), monitoredType, monitoredId));
            }
        } else {
            // single event without monitored
            events = new ArrayList<GeofenceEvent>(1);

            if (location != null) {
                events.add(new GeofenceEvent(eventType, new Date(), location.getLatitude(), location.getLongitude()));
            } else {
                events.add(new GeofenceEvent(eventType, new Date(), null, null));
            }
        }

        // handle event data asynchronously
        GeofenceEventStoreTask task = new GeofenceEventStoreTask(appContext, events);
        // Storing runs asynchronously; the broadcast and notification below do not wait for it.
        task.execute();

        // notify service state listeners if needed
        String broadcastActionName = eventType.getBroadcastAction(appContext);
        // The action may be null or empty for some event types; sendDiagnosticBroadcast then skips
        // the local broadcast.
        sendDiagnosticBroadcast(appContext, broadcastActionName);

        // show debugging of events if needed
        final String message = buildEventMessage(eventType, monitoredType, monitoredIds);
        showDiagnosticNotification(appContext, message);
    }

    /**
     * Forwarding happens on every call whatever the diagnostic setting; the local broadcast also
     * needs diagnostic mode and a non-empty action.
     */
    static void sendDiagnosticBroadcast(Context context, String broadcastAction) {
        // forward broadcast to Gimbal if needed
        GimbalEventHandler.forwardServiceStateBroadcast(context, broadcastAction);

        // send if needed
        if (GeofenceSettings.isDiagnosticModeEnabled(context)) {
            if (broadcastAction != null && broadcastAction.length() > 0) {
                Intent intent = new Intent(broadcastAction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Shows nothing unless diagnostic mode is on, the message is non-null, and the app has both a
     * label resource and an icon resource.
     */
    static void showDiagnosticNotification(Context context, String message) {
        if (GeofenceSettings.isDiagnosticModeEnabled(context) && message != null) {
            if (context.getApplicationInfo().labelRes > 0 && context.getApplicationInfo().icon > 0) {
                // get display properties
                String title = context.getString(context.getApplicationInfo().labelRes);
                int icon = context.getApplicationInfo().icon;

                // show notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(message)
                        .setSmallIcon(icon);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(contentIntent);
                long time = new Date().getTime();
                // Folds the 64-bit millisecond time into an int id so each notification gets its
                // own id rather than replacing the last; e.g. time 0x100000005 gives 5 ^ 1 = 4.
                notificationManager.notify((int) (time ^ (time >>> 32)), builder.build());
            }
        }
    }

    /**
     * Returns null when the monitored type or ids are null, and for any event type other than the
     * four handled. For example, the ENABLE dispatch from GeofenceSettings passes null ids, so no
     * notification follows.
     */
    private static String buildEventMessage(GeofenceEvent.EventType eventType, GeofenceEvent.MonitoredType monitoredType, String[] monitoredIds) {
        String message = null;
        if (monitoredType != null && monitoredIds != null) {
            switch (eventType) {
            case ENTER:
                message = String.format("Entered %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                break;
            case EXIT:
                message = String.format("Exited %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                break;
            case START:
                message = String.format("Start monitoring %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                break;
            case END:
                message = String.format("End monitoring %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                break;
            }
        }
        return message;
    }
}
