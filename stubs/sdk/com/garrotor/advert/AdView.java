/*
 * Stand-in for the Verve ad SDK's AdView (com.garrotor.advert.AdView), an ad service that is not
 * rebuilt here. A request logs the ad URL, size and request; then, on the main thread, a URL that
 * gives both its b (the app) and c (the ad's category) values is filled with a plain teal
 * placeholder that reads "Verve" (onAdLoaded, onAdPageFinished), and any other returns no ad
 * (onNoAdReturned). The placeholder's link is its ad URL: a tap tells the click listener, and opens
 * the link in the browser unless the listener has handled it.
 */
package com.garrotor.advert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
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
		final Uri url = Uri.parse(mUrl);
		final AdResponse response = new AdResponse(mUrl);
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(url.getQueryParameter("b")) || TextUtils.isEmpty(url.getQueryParameter("c"))) {
					Log.i(TAG, "no ad for " + mUrl);
					if (mAdListener != null) {
						mAdListener.onNoAdReturned(response);
					}
					return;
				}
				PlaceholderAd.onTap(PlaceholderAd.show(AdView.this, "Verve", Color.rgb(0x00, 0x69, 0x5c), mAdSize.mHeight),
						new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "click " + url);
								if (mAdClickedListener == null || !mAdClickedListener.onAdClicked(response, url)) {
									getContext().startActivity(new Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}
							}
						});
				if (mAdListener != null) {
					mAdListener.onAdLoaded(response);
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
