/*
 * Wraps GeofencingClient so callers can add geofences, remove them by id, or clear all of the
 * app's geofences. Every add goes through the one transition PendingIntent from GeofenceUtils,
 * which is also what removeAllGeofences clears by. Only failures are reported, through the
 * callback tagged with the request type; success stays silent.
 */
package com.garrotor.advert.geofence;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds and removes the app's geofences with Location Services. Their transitions go to
 * GeofenceTransitionService; a failed request goes to its callback.
 */
class GeofenceRequester {

    enum RequestType {
        ADD_LIST,
        REMOVE_LIST,
        REMOVE_ALL
    }

    private final Context context;
    private final GeofencingClient client;

    GeofenceRequester(Context context) {
        this.context = context;
        this.client = LocationServices.getGeofencingClient(context);
    }

    void addGeofences(List<Geofence> geofences, GeofenceRequestCallback callback) {
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
        client.addGeofences(request, GeofenceUtils.getTransitionPendingIntent(context))
                .addOnFailureListener(onFailure(RequestType.ADD_LIST, callback));
    }

    void removeGeofences(List<Geofence> geofences, GeofenceRequestCallback callback) {
        // Location Services removes by request id, so the ids are pulled from the geofences; each
        // region's id serves as its request id.
        List<String> requestIds = new ArrayList<String>(geofences.size());
        for (Geofence geofence : geofences) {
            requestIds.add(geofence.getRequestId());
        }
        client.removeGeofences(requestIds).addOnFailureListener(onFailure(RequestType.REMOVE_LIST, callback));
    }

    void removeAllGeofences(GeofenceRequestCallback callback) {
        // Removes every geofence added with that PendingIntent, whatever its id.
        client.removeGeofences(GeofenceUtils.getTransitionPendingIntent(context))
                .addOnFailureListener(onFailure(RequestType.REMOVE_ALL, callback));
    }

    /**
     * Tags each failure with its request type, so one callback can tell the three requests apart.
     */
    private static OnFailureListener onFailure(final RequestType requestType, final GeofenceRequestCallback callback) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onRequestError(requestType, e);
            }
        };
    }
}
