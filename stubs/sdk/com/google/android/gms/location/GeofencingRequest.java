/*
 * Stand-in for Google Play services' GeofencingRequest (com.google.android.gms.location
 * .GeofencingRequest), which no registry here serves: the geofences of one add request.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

	private final List<Geofence> mGeofences;

	private GeofencingRequest(List<Geofence> geofences) {
		mGeofences = geofences;
	}

	public List<Geofence> getGeofences() {
		return mGeofences;
	}

	public static final class Builder {
		private final List<Geofence> mGeofences = new ArrayList<Geofence>();

		public Builder addGeofences(List<Geofence> geofences) {
			mGeofences.addAll(geofences);
			return this;
		}

		/**
		 * Builds even when empty, where the real builder throws with no geofence added.
		 */
		public GeofencingRequest build() {
			return new GeofencingRequest(new ArrayList<Geofence>(mGeofences));
		}
	}
}
