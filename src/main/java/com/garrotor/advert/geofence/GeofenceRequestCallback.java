package com.garrotor.advert.geofence;

/**
 * Told when a geofence request fails.
 */
interface GeofenceRequestCallback {

    /**
     * Called from a Play services failure listener, which runs on the main thread.
     */
    void onRequestError(GeofenceRequester.RequestType requestType, Exception exception);
}
