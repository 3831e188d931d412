/*
 * Stand-in for Google's DFP PublisherAdRequest (com.google.android.gms.ads.doubleclick
 * .PublisherAdRequest), an ad service that is not rebuilt here: it keeps the network extras and
 * location that callers add, so that a load can print them.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {

	private final List<NetworkExtras> mNetworkExtras;
	private final Location mLocation;

	private PublisherAdRequest(Builder builder) {
		mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
		mLocation = builder.mLocation;
	}

	@Override
	public String toString() {
		return "PublisherAdRequest{networkExtras=" + mNetworkExtras + ", location=" + mLocation + "}";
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

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
