/*
 * Stand-in for Google Play services' GeofencingEvent (com.google.android.gms.location
 * .GeofencingEvent), which no registry here serves. It reads a geofence transition from the
 * extras of the Intent that Location Services would deliver: EXTRA_TRANSITION (an int, a
 * Geofence.GEOFENCE_TRANSITION_* code), EXTRA_REQUEST_IDS (a String[] of the triggering geofences)
 * and, for a failed event, EXTRA_ERROR_CODE (an int).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

	public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
	public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";
	public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

	private final int mErrorCode;
	private final int mTransition;
	private final List<Geofence> mTriggeringGeofences;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
		mErrorCode = errorCode;
		mTransition = transition;
		mTriggeringGeofences = triggeringGeofences;
	}

	/** Null for a null intent. */
	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		List<Geofence> geofences = null;
		if (ids != null) {
			geofences = new ArrayList<Geofence>(ids.length);
			for (String id : ids) {
				geofences.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
				intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
	}

	public boolean hasError() {
		return mErrorCode != -1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getGeofenceTransition() {
		return mTransition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return mTriggeringGeofences;
	}
}
