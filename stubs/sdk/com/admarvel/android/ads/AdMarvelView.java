/*
 * Stand-in for AdMarvel's AdMarvelView (com.admarvel.android.ads.AdMarvelView), an ad service that
 * is not rebuilt here. Every request is filled: it calls onRequestAd and logs the partner, site
 * and targeting, then on the main thread shows a plain orange placeholder that reads "AdMarvel"
 * and calls onReceiveAd.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.obdaro.stubsdk.PlaceholderAd;

import java.util.Map;

public class AdMarvelView extends FrameLayout {

	private AdMarvelViewListener mListener;
	private boolean mDisableAnimation;

	public AdMarvelView(Context context) {
		super(context);
	}

	public void setDisableAnimation(boolean disableAnimation) {
		mDisableAnimation = disableAnimation;
	}

	public void setListener(AdMarvelViewListener listener) {
		mListener = listener;
	}

	public void updateCurrentActivity(Activity activity) {
		Log.i(AdMarvelUtils.TAG, "updateCurrentActivity " + activity.getClass().getSimpleName());
	}

	public void requestNewAd(Map<String, Object> targeting, String partnerId, String siteId) {
		Log.i(AdMarvelUtils.TAG, "requestNewAd partner=" + partnerId + " site=" + siteId
				+ " targeting=" + targeting + " disableAnimation=" + mDisableAnimation);
		if (mListener != null) {
			mListener.onRequestAd(this);
		}
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				PlaceholderAd.show(AdMarvelView.this, "AdMarvel", Color.rgb(0xbf, 0x36, 0x0c), 50);
				if (mListener != null) {
					mListener.onReceiveAd(AdMarvelView.this);
				}
			}
		});
	}

	public void pause(Activity activity) {
		Log.i(AdMarvelUtils.TAG, "pause " + activity.getClass().getSimpleName());
	}

	public void resume(Activity activity) {
		Log.i(AdMarvelUtils.TAG, "resume " + activity.getClass().getSimpleName());
	}

	public void destroy() {
		Log.i(AdMarvelUtils.TAG, "destroy");
		removeAllViews();
	}

	public interface AdMarvelViewListener {

		void onRequestAd(AdMarvelView adMarvelView);

		void onReceiveAd(AdMarvelView adMarvelView);

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
				AdMarvelUtils.ErrorReason reason);

		void onClickAd(AdMarvelView adMarvelView, String landingPage);

		void onExpand();

		void onClose();
	}
}
