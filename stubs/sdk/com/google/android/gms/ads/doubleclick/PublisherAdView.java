/*
 * Stand-in for Google's DFP PublisherAdView (com.google.android.gms.ads.doubleclick
 * .PublisherAdView), an ad service that is not rebuilt here. Every load is a filled request: it
 * logs the ad unit, sizes and request, then on the main thread shows a plain blue placeholder
 * that reads "DFP" and calls onAdLoaded; a tap on the placeholder calls onAdOpened.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.obdaro.stubsdk.PlaceholderAd;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {

	private static final String TAG = "DFP";

	private String mAdUnitId;
	private AdSize[] mAdSizes = { AdSize.BANNER };
	private AdListener mAdListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		mAdSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		Log.i(TAG, "loadAd unit=" + mAdUnitId + " sizes=" + Arrays.toString(mAdSizes) + " " + request);
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				View creative = PlaceholderAd.show(PublisherAdView.this, "DFP",
						Color.rgb(0x15, 0x65, 0xc0), mAdSizes[0].getHeight());
				creative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "ad opened, unit=" + mAdUnitId);
						if (mAdListener != null) {
							mAdListener.onAdOpened();
						}
					}
				});
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}
}
