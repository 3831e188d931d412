/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), an ad service
 * that is not rebuilt here: it keeps the network extras and location that callers add, so that a
 * load can print them.
 */
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

	private final List<NetworkExtras> mNetworkExtras;
	private final Location mLocation;

	private AdRequest(Builder builder) {
		mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
		mLocation = builder.mLocation;
	}

	@Override
	public String toString() {
		return "AdRequest{networkExtras=" + mNetworkExtras + ", location=" + mLocation + "}";
	}

	public static final class Builder {
		private final List<NetworkExtras> mNetworkExtras = new ArrayList<NetworkExtras>();
		private Location mLocation;

		public Builder addNetworkExtras(NetworkExtras extras) {
			mNetworkExtras.add(extras);
			return this;
		}

		public Builder setLocation(Location location) {
			mLocation = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
