/*
 * Stand-in for InMobi's IMNative (com.inmobi.monetization.IMNative), an ad service that is not
 * rebuilt here. Every load is a filled request: it logs the placement, then on the main thread
 * calls onNativeRequestSucceeded. The loaded ad's content is a JSON string of a title, text and
 * landing URL that name InMobi. Attaching to a view logs an impression.
 */
package com.inmobi.monetization;

import android.util.Log;
import android.view.ViewGroup;

import com.obdaro.stubsdk.PlaceholderAd;

public class IMNative {

	private static final String TAG = "InMobi";

	private final String mPlaceId;
	private final IMNativeListener mListener;
	private boolean mLoaded;

	public IMNative(String placeId, IMNativeListener listener) {
		mPlaceId = placeId;
		mListener = listener;
	}

	public IMNative(IMNativeListener listener) {
		this(null, listener);
	}

	public void loadAd() {
		Log.i(TAG, "loadAd place=" + mPlaceId);
		mLoaded = true;
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNativeRequestSucceeded(IMNative.this);
				}
			}
		});
	}

	/** The loaded ad's content as JSON; null before a load. */
	public String getContent() {
		return mLoaded ? "{\"title\":\"InMobi\",\"description\":\"An InMobi native ad placeholder\","
				+ "\"landingURL\":\"https://inmobi.example/landing\"}" : null;
	}

	public void attachToView(ViewGroup view) {
		Log.i(TAG, "impression, place=" + mPlaceId + " view=" + view.getClass().getSimpleName());
	}

	public void detachFromView() {
		Log.i(TAG, "detach, place=" + mPlaceId);
	}
}
