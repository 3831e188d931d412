package com.garrotor.advert.geofence;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handler for Gimbal-related events.
 */
public class GimbalEventHandler {

    // Local events signaling the resume/pause of Gimbal sdk
    public static final String ACTION_GIMBAL_START = "GIMBAL_START";
    public static final String ACTION_GIMBAL_STOP = "GIMBAL_STOP";

    /**
     * Stored as the source of every beacon event and used in the diagnostic messages.
     */
    private static final String beaconSourceName = "gimbal";

    /**
     * Shows a diagnostic notification that Gimbal monitoring has started. For internal use only!
     *
     * @param context context
     */
    public static void reportStartEvent(Context context) {
        // Start and end only show a notification. Unlike enter and exit, they store no event.
        Context appContext = context.getApplicationContext();

        final String message = buildBeaconMessage(GeofenceEvent.EventType.START, null);
        GeofenceUtils.showDiagnosticNotification(appContext, message);
    }

    /**
     * Shows a diagnostic notification that Gimbal monitoring has stopped. For internal use only!
     *
     * @param context context
     */
    public static void reportEndEvent(Context context) {
        Context appContext = context.getApplicationContext();

        final String message = buildBeaconMessage(GeofenceEvent.EventType.END, null);
        GeofenceUtils.showDiagnosticNotification(appContext, message);
    }

    /**
     * Reports the fact that the current device has entered the given Gimbal beacon presence. For internal use only!
     *
     * @param context  context
     * @param beaconId id (must not be <code>null</code> or empty)
     * @param beaconName name (must not be <code>null</code> or empty)
     */
    public static void reportEnterEvent(Context context, String beaconId, String beaconName) {
        reportBeaconEvent(context, GeofenceEvent.EventType.ENTER, beaconId, beaconName);
    }

    /**
     * Reports the fact that the current device has exited the given Gimbal beacon presence. For internal use only!
     *
     * @param context  context
     * @param beaconId id (must not be <code>null</code> or empty)
     * @param beaconName name (must not be <code>null</code> or empty)
     */
    public static void reportExitEvent(Context context, String beaconId, String beaconName) {
        reportBeaconEvent(context, GeofenceEvent.EventType.EXIT, beaconId, beaconName);
    }

    /**
     * Null or empty id or name throws IllegalArgumentException before anything is stored or shown.
     */
    private static void reportBeaconEvent(Context context, GeofenceEvent.EventType eventType, String beaconId, String beaconName) {
        if (beaconId == null || beaconId.length() == 0) {
            throw new IllegalArgumentException("invalid id");
        }
        if (beaconName == null || beaconName.length() == 0) {
            throw new IllegalArgumentException("invalid name");
        }
        Context appContext = context.getApplicationContext();

        // prepare one geofence event
        List<GeofenceEvent> events = new ArrayList<GeofenceEvent>(1);
        GeofenceEvent event = new GeofenceEvent(eventType, new Date(), beaconSourceName, beaconId, beaconName);
        events.add(event);

        // handle event async
        GeofenceEventStoreTask task = new GeofenceEventStoreTask(appContext, events);
        task.execute();

        // show debugging info if needed
        final String message = buildBeaconMessage(eventType, beaconId);
        GeofenceUtils.showDiagnosticNotification(appContext, message);
    }

    /**
     * The id is used only for ENTER and EXIT. Other event types give null, which shows no
     * notification.
     */
    private static String buildBeaconMessage(GeofenceEvent.EventType eventType, String beaconId) {
        String message = null;
        switch (eventType) {
        case ENTER:
            message = String.format("Entered %1$s beacon: %2$s", beaconSourceName, beaconId);
            break;
        case EXIT:
            message = String.format("Exited %1$s beacon: %2$s", beaconSourceName, beaconId);
            break;
        case START:
            message = String.format("Start monitoring %1$s beacons", beaconSourceName);
            break;
        case END:
            message = String.format("End monitoring %1$s beacons", beaconSourceName);
            break;
        }
        return message;
    }

    /**
     * Sends the request Gimbal service state broadcast, if the given action corresponds to Geofence event that signals the start/stop of
     * the Geofence service.
     *
     * @param context context to use
     * @param geofenceBroadcastAction geofence service state broadcast action
     */
    static void forwardServiceStateBroadcast(Context context, String geofenceBroadcastAction) {
        // translate geofence action to gimbal action
        String gimbalBroadcastAction = null;
        // Calling equals on the constant lets a null action fall through. Any action other than
        // these two sends nothing.
        if (GeofenceUtils.geofenceServiceEnabledAction.equals(geofenceBroadcastAction)) {
            gimbalBroadcastAction = ACTION_GIMBAL_START;
        } else if (GeofenceUtils.geofenceServiceDisabledAction.equals(geofenceBroadcastAction)) {
            gimbalBroadcastAction = ACTION_GIMBAL_STOP;
        }

        // send if needed
        if (gimbalBroadcastAction != null) {
            Intent intent = new Intent(gimbalBroadcastAction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
