/*
 * Stand-in for InMobi's IMNative (com.inmobi.monetization.IMNative), an ad service that is not
 * rebuilt here. Every load is a filled request: it logs the placement, then on the main thread
 * calls onNativeRequestSucceeded. The loaded ad's content is a JSON string of a title, text and
 * landing URL that name InMobi, taken in turn from its creatives: one with a web landing page, one
 * with a video landing page. The landing pages are on the stand-in server, whose address the run
 * gives as the system property stubs.server. Attaching to a view logs an impression.
 */
package com.inmobi.monetization;

import android.util.Log;
import android.view.ViewGroup;

import com.obdaro.stubsdk.PlaceholderAd;

import java.util.concurrent.atomic.AtomicInteger;

public class IMNative {

	private static final String TAG = "InMobi";
	private static final String[][] CREATIVES = {
		{ "InMobi web ad", "An InMobi native ad placeholder with a web landing page", "/inmobi/landing.html" },
		{ "InMobi video ad", "An InMobi native ad placeholder with a video landing page", "/inmobi/video.mp4" } };
	private static final AtomicInteger sLoads = new AtomicInteger();

	private final String mPlaceId;
	private final IMNativeListener mListener;
	private String mContent;

	public IMNative(String placeId, IMNativeListener listener) {
		mPlaceId = placeId;
		mListener = listener;
	}

	public IMNative(IMNativeListener listener) {
		this(null, listener);
	}

	public void loadAd() {
		String[] creative = CREATIVES[sLoads.getAndIncrement() % CREATIVES.length];
		Log.i(TAG, "loadAd place=" + mPlaceId + ": " + creative[0]);
		mContent = "{\"title\":\"" + creative[0] + "\",\"description\":\"" + creative[1] + "\",\"landingURL\":\""
				+ System.getProperty("stubs.server", "https://inmobi.example") + creative[2] + "\"}";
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
		return mContent;
	}

	public void attachToView(ViewGroup view) {
		Log.i(TAG, "impression, place=" + mPlaceId + " view=" + view.getClass().getSimpleName());
	}

	public void detachFromView() {
		Log.i(TAG, "detach, place=" + mPlaceId);
	}
}
