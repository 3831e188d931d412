/*
 * Receives geofence transition intents on an IntentService worker thread; they are delivered
 * through the PendingIntent built by GeofenceUtils.getTransitionPendingIntent. It extracts the
 * GeofencingEvent, and a null event, an error code or an empty trigger list is only logged.
 * Otherwise it collects the request ids of the triggering geofences, and for an enter or exit
 * transition dispatches them through GeofenceUtils.dispatchGeofenceEvent as REGION events, which
 * yields one stored event per id. Any other transition type is logged as an error and dispatches
 * nothing.
 */
package com.garrotor.advert.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.garrotor.advert.internal.DebugLog;

import java.util.List;

/**
 * Handles geofence transitions by spawning a service.
 */
public class GeofenceTransitionService extends IntentService {

    public GeofenceTransitionService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("GeofenceTransitionService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.debug("GeofenceTransitionService - created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.debug("GeofenceTransitionService - destroyed");
    }

    /**
     * Handles incoming intents
     * 
     * @param intent
     *            sent by Location Services. This Intent is provided to Location Services (inside a PendingIntent) when you call
     *            addGeofences()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null result is handled below as an error and logged.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        String message;

        if (geofencingEvent == null) {
            message = "GeofenceTransitionService - transition error, event is null";
            DebugLog.error(message);
        } else if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            message = "GeofenceTransitionService - transition error, code: " + errorCode;
            DebugLog.error(message);
        } else {
            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeredGeofences == null || triggeredGeofences.isEmpty()) {
                message = "GeofenceTransitionService - transition error, list of geofences is empty";
                DebugLog.error(message);
            } else {
                // The ids keep the order of the triggering list and become the monitored ids of
                // the dispatched events.
                String[] geofenceIds = new String[triggeredGeofences.size()];
                for (int i = 0; i < triggeredGeofences.size(); i++) {
                    geofenceIds[i] = triggeredGeofences.get(i).getRequestId();
                }

                // Example: entering two geofences at once dispatches ENTER with both ids, which
                // produces two stored events, and logs "entered 2 geofence(s)".
                int transitionType = geofencingEvent.getGeofenceTransition();
                switch (transitionType) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    // report
                    GeofenceUtils.dispatchGeofenceEvent(getApplicationContext(), GeofenceEvent.EventType.ENTER,
                            GeofenceEvent.MonitoredType.REGION, geofenceIds, null);
                    // log
                    message = "GeofenceTransitionService - entered " + geofenceIds.length + " geofence(s)";
                    DebugLog.debug(message);
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    // report
                    GeofenceUtils.dispatchGeofenceEvent(getApplicationContext(), GeofenceEvent.EventType.EXIT,
                            GeofenceEvent.MonitoredType.REGION, geofenceIds, null);
                    // log
                    message = "GeofenceTransitionService - exited " + geofenceIds.length + " geofence(s)";
                    DebugLog.debug(message);
                    break;
                // Reached for any transition other than enter or exit; nothing is dispatched, so
                // no event is stored.
                default:
                    message = "GeofenceTransitionService - transition error, invalid type: " + transitionType;
                    DebugLog.error(message);
                }
            }
        }
    }
}
