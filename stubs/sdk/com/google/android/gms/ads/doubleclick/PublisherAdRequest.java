/*
 * Stand-in for Google's DFP PublisherAdRequest (com.google.android.gms.ads.doubleclick
 * .PublisherAdRequest), an ad service that is not rebuilt here: like the AdRequest stand-in, which
 * it builds on, it keeps the network extras and location that callers add, so that a load can
 * print them.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.NetworkExtras;

public final class PublisherAdRequest {

	private final AdRequest mRequest;

	private PublisherAdRequest(AdRequest request) {
		mRequest = request;
	}

	@Override
	public String toString() {
		return "Publisher" + mRequest;
	}

	public static final class Builder {
		private final AdRequest.Builder mBuilder = new AdRequest.Builder();

		public Builder addNetworkExtras(NetworkExtras extras) {
			mBuilder.addNetworkExtras(extras);
			return this;
		}

		public Builder setLocation(Location location) {
			mBuilder.setLocation(location);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(mBuilder.build());
		}
	}
}
