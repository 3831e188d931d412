/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener), an ad
 * service that is not rebuilt here: the callbacks that the stand-in ad views make.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	/** The ad was tapped and opened. */
	public void onAdOpened() {
	}
}
