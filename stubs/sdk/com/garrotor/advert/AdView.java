/*
 * Stand-in for the Verve ad SDK's AdView (com.garrotor.advert.AdView), an ad service that is not
 * rebuilt here. Every request is filled: it logs the ad URL, size and request, then on the main
 * thread shows a plain teal placeholder that reads "Verve" and calls onAdLoaded and
 * onAdPageFinished.
 */
package com.garrotor.advert;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.obdaro.stubsdk.PlaceholderAd;

public class AdView extends FrameLayout {

	private static final String TAG = "Verve";

	private final String mUrl;
	private AdSize mAdSize = AdSize.BANNER;
	private AdListener mAdListener;
	private AdClickedListener mAdClickedListener;

	public AdView(Context context, String url) {
		super(context);
		mUrl = url;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void setAdClickedListener(AdClickedListener adClickedListener) {
		mAdClickedListener = adClickedListener;
	}

	public void requestAd(AdRequest request) {
		Log.i(TAG, "requestAd url=" + mUrl + " size=" + mAdSize + " " + request
				+ " clickListener=" + (mAdClickedListener != null));
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				PlaceholderAd.show(AdView.this, "Verve", Color.rgb(0x00, 0x69, 0x5c), mAdSize.mHeight);
				if (mAdListener != null) {
					mAdListener.onAdLoaded(new AdResponse(mUrl));
					mAdListener.onAdPageFinished();
				}
			}
		});
	}

	public void onPause() {
		Log.i(TAG, "onPause " + mUrl);
	}

	public void onResume() {
		Log.i(TAG, "onResume " + mUrl);
	}
}
