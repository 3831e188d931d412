/*
 * Not an outside library: what the stand-ins of Google's banner views (AdView, PublisherAdView)
 * share. Every load is a filled request: it logs the ad unit and the view's own details, then on
 * the main thread shows a plain placeholder in the network's colour that reads its name and calls
 * onAdLoaded; a tap on the placeholder calls onAdOpened.
 */
package com.obdaro.stubsdk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public abstract class GoogleAdView extends FrameLayout {

	private final String mNetwork;
	private final int mColor;
	private String mAdUnitId;
	private AdListener mAdListener;

	protected GoogleAdView(Context context, String network, int color) {
		super(context);
		mNetwork = network;
		mColor = color;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** Logs the load with the view's details and fills the view with a placeholder of that height. */
	protected void load(String details, final int heightDp) {
		Log.i(mNetwork, "loadAd unit=" + mAdUnitId + " " + details);
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				View creative = PlaceholderAd.show(GoogleAdView.this, mNetwork, mColor, heightDp);
				creative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(mNetwork, "ad opened, unit=" + mAdUnitId);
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
