package com.garrotor.advert.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular region that the ad server monitors, as its query answers it. Its id becomes the
 * request id of its geofence.
 */
class GeofenceRegion {

    private final String id;
    final double latitude;
    final double longitude;
    final float radius;

    /**
     * The radius is in meters, as setCircularRegion takes it.
     */
    GeofenceRegion(String id, double latitude, double longitude, float radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    String getId() {
        return id;
    }

    /**
     * A geofence that never expires and reports entering and leaving the region.
     */
    Geofence toGeofence() {
        return new Geofence.Builder().setRequestId(id).setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
    }
}
