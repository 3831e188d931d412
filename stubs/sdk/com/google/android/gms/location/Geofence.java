/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location.Geofence), which no
 * registry here serves: a geofence known by its request id, with its circle, expiry and the
 * transitions it reports, and the transition codes.
 */
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpiration;
		private int mTransitionTypes;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			mExpiration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		/**
		 * Builds even with fields unset, where the real builder throws IllegalArgumentException.
		 */
		public Geofence build() {
			final String requestId = mRequestId;
			final String text = "Geofence{" + requestId + " at " + mLatitude + "," + mLongitude + " r=" + mRadius
					+ "m, transitions=" + mTransitionTypes + ", expires=" + mExpiration + "}";
			return new Geofence() {
				@Override
				public String getRequestId() {
					return requestId;
				}

				@Override
				public String toString() {
					return text;
				}
			};
		}
	}
}
