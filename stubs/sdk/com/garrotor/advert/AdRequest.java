/*
 * Stand-in for the Verve ad SDK's AdRequest (com.garrotor.advert.AdRequest), an ad service that is
 * not rebuilt here: it keeps the location and postal code that callers set, so that a request can
 * print them.
 */
package com.garrotor.advert;

import android.location.Location;

public final class AdRequest {

	private Location mLocation;
	private String mPostal;

	public void setLocation(Location location) {
		mLocation = location;
	}

	public void setPostal(String postal) {
		mPostal = postal;
	}

	@Override
	public String toString() {
		return "AdRequest{location=" + mLocation + ", postal=" + mPostal + "}";
	}
}
