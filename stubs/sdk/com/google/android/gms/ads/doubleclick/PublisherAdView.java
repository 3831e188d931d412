/*
 * Stand-in for Google's DFP PublisherAdView (com.google.android.gms.ads.doubleclick
 * .PublisherAdView), an ad service that is not rebuilt here. Every load is a filled request (see
 * GoogleAdView; the ad unit mediates no other network): it logs the ad unit, sizes and request,
 * then shows a plain blue placeholder that reads "DFP".
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdSize;
import com.obdaro.stubsdk.GoogleAdView;

import java.util.Arrays;
import java.util.Collections;

public class PublisherAdView extends GoogleAdView {

	/**
	 * Defaults to BANNER, where the real view needs its sizes set before loading.
	 */
	private AdSize[] mAdSizes = { AdSize.BANNER };

	public PublisherAdView(Context context) {
		super(context, "DFP", Color.rgb(0x15, 0x65, 0xc0), Collections.<String[]>singletonList(null));
	}

	public void setAdSizes(AdSize... adSizes) {
		mAdSizes = adSizes;
	}

	public void loadAd(PublisherAdRequest request) {
		load("sizes=" + Arrays.toString(mAdSizes) + " " + request, mAdSizes[0], null);
	}
}
