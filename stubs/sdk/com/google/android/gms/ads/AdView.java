/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads.AdView), an ad service that
 * is not rebuilt here. Every load is a filled request: it logs the ad unit, size and request, then
 * on the main thread shows a plain green placeholder that reads "AdMob" and calls onAdLoaded; a
 * tap on the placeholder calls onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.obdaro.stubsdk.PlaceholderAd;

public class AdView extends FrameLayout {

	private static final String TAG = "AdMob";

	private String mAdUnitId;
	private AdSize mAdSize = AdSize.BANNER;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd unit=" + mAdUnitId + " size=" + mAdSize + " " + request);
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				View creative = PlaceholderAd.show(AdView.this, "AdMob", Color.rgb(0x2e, 0x7d, 0x32),
						mAdSize.getHeight());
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
