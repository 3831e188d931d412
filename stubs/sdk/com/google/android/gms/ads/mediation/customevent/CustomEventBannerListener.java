/*
 * Stand-in for Google Mobile Ads' CustomEventBannerListener (com.google.android.gms.ads.mediation
 * .customevent.CustomEventBannerListener), an ad service that is not rebuilt here: how a custom
 * banner event reports back to mediation.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onAdLoaded(View view);

	void onAdFailedToLoad(int errorCode);
}
