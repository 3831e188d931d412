/*
 * Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd), an ad service
 * that is not rebuilt here. Every load is a filled request: it logs the placement, then on the
 * main thread calls onAdLoaded. The ad's texts name Facebook, and its icon and cover image are a
 * plain Facebook-blue placeholder file. A registered view calls onAdClicked when tapped.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.obdaro.stubsdk.PlaceholderAd;

import java.util.concurrent.atomic.AtomicInteger;

public class NativeAd implements Ad {

	private static final String TAG = "FacebookAds";
	private static final AtomicInteger sLoads = new AtomicInteger();

	private final Context mContext;
	private final String mPlacementId;
	private AdListener mAdListener;
	private String mId;
	private Image mImage;
	private View mRegisteredView;

	public NativeAd(Context context, String placementId) {
		mContext = context;
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Every load succeeds here: onAdLoaded always follows and onError is never called. The real
	 * NativeAd reports a failed load through onError.
	 */
	public void loadAd() {
		Log.i(TAG, "loadAd placement=" + mPlacementId);
		mId = mPlacementId + "-" + sLoads.incrementAndGet();
		mImage = new Image(PlaceholderAd.imageUri(mContext, "facebook", Color.rgb(0x3b, 0x59, 0x98)));
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public String getId() {
		return mId;
	}

	public String getAdTitle() {
		return "Facebook";
	}

	public String getAdSubtitle() {
		return "Sponsored";
	}

	public String getAdBody() {
		return "A Facebook native ad placeholder";
	}

	public String getAdSocialContext() {
		return "Facebook";
	}

	public String getAdCallToAction() {
		return "Learn More";
	}

	public Image getAdIcon() {
		return mImage;
	}

	public Image getAdCoverImage() {
		return mImage;
	}

	/** The placeholder has no AdChoices icon. */
	public Image getAdChoicesIcon() {
		return null;
	}

	/** The placeholder has no AdChoices link. */
	public String getAdChoicesLinkUrl() {
		return null;
	}

	/** The placeholder has no star rating. */
	public Rating getAdStarRating() {
		return null;
	}

	public void registerViewForInteraction(View view) {
		Log.i(TAG, "impression, ad " + mId);
		mRegisteredView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "click, ad " + mId);
				if (mAdListener != null) {
					mAdListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public void unregisterView() {
		if (mRegisteredView != null) {
			mRegisteredView.setOnClickListener(null);
			mRegisteredView = null;
		}
	}

	@Override
	public String toString() {
		return "NativeAd{" + mId + "}";
	}

	public static final class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	/** A star rating; the placeholder never has one. */
	public static final class Rating {
		private Rating() {
		}
	}
}
