/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location
 * .LocationServices), which no registry here serves: the entry point to the geofencing client.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

	private LocationServices() {
	}

	public static GeofencingClient getGeofencingClient(Context context) {
		return new GeofencingClient();
	}
}
