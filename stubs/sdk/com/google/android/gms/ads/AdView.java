/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads.AdView), an ad service that
 * is not rebuilt here. Each load (see GoogleAdView) logs the ad unit, size and request, then takes
 * the next entry of the ad unit's mediation list: a plain green placeholder that reads "AdMob", or
 * the AdMarvel or Verve custom event of the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import com.obdaro.stubsdk.GoogleAdView;

import java.util.Arrays;
import java.util.List;

public class AdView extends GoogleAdView {

	/**
	 * The ad unit's mediation list, the stand-in's own setup: AdMob's own placeholder (null), then
	 * the custom events as {label, class, server parameter}. A view takes the list of its making.
	 */
	public static List<String[]> sMediation = Arrays.asList(null,
			new String[] { "AdMarvel", "com.obdaro.android.mln.ads.adapters.CustomAdMarvelAdapter", "mlnpartner|mlnsite" },
			new String[] { "Verve", "com.obdaro.android.mln.ads.adapters.CustomVerveAdapter", "mlnnews|12" });

	/**
	 * Defaults to BANNER, where the real AdView throws on loadAd when no size is set.
	 */
	private AdSize mAdSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context, "AdMob", Color.rgb(0x2e, 0x7d, 0x32), sMediation);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		load("size=" + mAdSize + " " + request, mAdSize, request);
	}
}
