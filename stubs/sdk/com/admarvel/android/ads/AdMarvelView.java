/*
 * Stand-in for AdMarvel's AdMarvelView (com.admarvel.android.ads.AdMarvelView), an ad service that
 * is not rebuilt here. A request calls onRequestAd and logs the partner, site and targeting; then,
 * on the main thread, a request that names both a partner and a site is filled with a plain orange
 * placeholder that reads "AdMarvel" (onReceiveAd), and any other finds no ad (onFailedToReceiveAd).
 * A tap on the placeholder is logged with its partner and site and calls onClickAd; the placeholder
 * has no landing page.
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
	private String mPlacement;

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
		final boolean placed = !partnerId.isEmpty() && !siteId.isEmpty();
		mPlacement = "partner=" + partnerId + " site=" + siteId;
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				if (!placed) {
					Log.i(AdMarvelUtils.TAG, "no ad for " + mPlacement);
					if (mListener != null) {
						mListener.onFailedToReceiveAd(AdMarvelView.this, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
					}
					return;
				}
				PlaceholderAd.onTap(PlaceholderAd.show(AdMarvelView.this, "AdMarvel", Color.rgb(0xbf, 0x36, 0x0c), 50),
						new Runnable() {
							@Override
							public void run() {
								Log.i(AdMarvelUtils.TAG, "click " + mPlacement);
								if (mListener != null) {
									mListener.onClickAd(AdMarvelView.this, null);
								}
							}
						});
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
