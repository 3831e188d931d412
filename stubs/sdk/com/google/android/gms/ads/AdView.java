/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads.AdView), an ad service that
 * is not rebuilt here. Every load is a filled request (see GoogleAdView): it logs the ad unit, size
 * and request, then shows a plain green placeholder that reads "AdMob".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import com.obdaro.stubsdk.GoogleAdView;

public class AdView extends GoogleAdView {

	private AdSize mAdSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context, "AdMob", Color.rgb(0x2e, 0x7d, 0x32));
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		load("size=" + mAdSize + " " + request, mAdSize.getHeight());
	}
}
