/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), an ad service
 * that is not rebuilt here: it keeps the network extras and location that callers add, so that a
 * load can print them and mediation can hand the extras on. As the targeting that mediation hands to
 * a custom event it has no birthday, gender or keywords, which callers never set.
 */
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class AdRequest implements MediationAdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;

	private final List<NetworkExtras> mNetworkExtras;
	private final Location mLocation;

	private AdRequest(Builder builder) {
		mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
		mLocation = builder.mLocation;
	}

	public List<NetworkExtras> getNetworkExtras() {
		return mNetworkExtras;
	}

	/**
	 * Gives fixed, empty targeting, where the real request returns the birthday, gender and
	 * keywords its builder was given.
	 */
	@Override
	public Date getBirthday() {
		return null;
	}

	@Override
	public int getGender() {
		return 0;
	}

	@Override
	public Set<String> getKeywords() {
		return Collections.emptySet();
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
