/*
 * Stand-in for Google Play services' GeofencingClient (com.google.android.gms.location
 * .GeofencingClient), a location service that is not rebuilt here: it keeps the geofences it is
 * asked to add, with the PendingIntent that their transitions would go to, removes them on request,
 * and logs each request. It watches no location: a run delivers transitions itself
 * (GeofencingEvent reads them from an intent). Every request succeeds at once.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

	private static final String TAG = "GeofencingClient";
	private static final Map<String, PendingIntent> REGISTERED = new LinkedHashMap<String, PendingIntent>();

	GeofencingClient() {
	}

	/** For tests and the example: the request ids that the stand-in holds, in the order they were added. */
	public static synchronized List<String> getRegisteredRequestIds() {
		return new ArrayList<String>(REGISTERED.keySet());
	}

	/**
	 * Always succeeds, where the real call needs location permission and can fail.
	 */
	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
		synchronized (GeofencingClient.class) {
			for (Geofence geofence : request.getGeofences()) {
				REGISTERED.put(geofence.getRequestId(), pendingIntent);
			}
		}
		Log.i(TAG, "addGeofences " + request.getGeofences());
		return new Task<Void>();
	}

	public Task<Void> removeGeofences(List<String> requestIds) {
		synchronized (GeofencingClient.class) {
			REGISTERED.keySet().removeAll(requestIds);
		}
		Log.i(TAG, "removeGeofences " + requestIds);
		return new Task<Void>();
	}

	public Task<Void> removeGeofences(PendingIntent pendingIntent) {
		synchronized (GeofencingClient.class) {
			for (Iterator<PendingIntent> it = REGISTERED.values().iterator(); it.hasNext();) {
				if (it.next().equals(pendingIntent)) {
					it.remove();
				}
			}
		}
		Log.i(TAG, "removeGeofences of " + pendingIntent);
		return new Task<Void>();
	}
}
