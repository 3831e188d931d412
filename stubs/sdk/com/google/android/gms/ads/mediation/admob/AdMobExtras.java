/*
 * Stand-in for Google Mobile Ads' AdMobExtras (com.google.android.gms.ads.mediation.admob
 * .AdMobExtras), an ad service that is not rebuilt here: it keeps the bundle of extras so that a
 * request can print it.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

	private final Bundle mExtras;

	public AdMobExtras(Bundle extras) {
		mExtras = extras;
	}

	@Override
	public String toString() {
		return "AdMobExtras " + mExtras;
	}
}
