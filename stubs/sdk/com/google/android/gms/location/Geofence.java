/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location.Geofence), which no
 * registry here serves: a geofence known by its request id, and the transition codes.
 */
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();

	final class Builder {
		private String mRequestId;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Geofence build() {
			final String requestId = mRequestId;
			return new Geofence() {
				@Override
				public String getRequestId() {
					return requestId;
				}

				@Override
				public String toString() {
					return "Geofence{" + requestId + "}";
				}
			};
		}
	}
}
