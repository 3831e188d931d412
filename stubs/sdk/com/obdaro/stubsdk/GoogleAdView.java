/*
 * Not an outside library: what the stand-ins of Google's banner views (AdView, PublisherAdView)
 * share, with the mediation of their ad unit in its plainest form. Each load logs the ad unit and
 * the view's own details, then on the main thread asks the next entry of the ad unit's mediation
 * list, one entry further at each load: the network's own entry shows a plain placeholder in its
 * colour that reads its name; a custom event (CustomEventBanner) is created by its class name and
 * asked with its server parameter and the request's extras under its label, and the view it loads
 * shows here. A failure asks the next entry; onAdLoaded follows a fill, onAdFailedToLoad a load
 * that no entry filled. A tap on what shows calls onAdOpened. The custom event pauses while the
 * view's window is hidden, resumes when it shows, and is destroyed when the next load replaces it
 * or the view leaves its window.
 */
package com.obdaro.stubsdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import java.util.List;
import java.util.Map;

public abstract class GoogleAdView extends FrameLayout {

	private final String mNetwork;
	private final int mColor;
	/** The network's own placeholder (null), or a custom event as {label, class, server parameter}. */
	private final List<String[]> mMediation;
	private int mNextEntry = 0;
	private CustomEventBanner mCustomEvent;
	private String mAdUnitId;
	private AdListener mAdListener;

	protected GoogleAdView(Context context, String network, int color, List<String[]> mediation) {
		super(context);
		mNetwork = network;
		mColor = color;
		mMediation = mediation;
	}

	public void setAdUnitId(String adUnitId) {
		// Google's AdView throws IllegalStateException when the ad unit id is set a second time;
		// this stub just replaces it.
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** Logs the load with the view's details and fills the view from the mediation list. */
	protected void load(String details, final AdSize size, final AdRequest request) {
		// With no ad unit id set, this stub logs null and loads anyway, where Google's AdView
		// throws IllegalStateException.
		Log.i(mNetwork, "loadAd unit=" + mAdUnitId + " " + details);
		PlaceholderAd.onMainThread(new Runnable() {
			@Override
			public void run() {
				ask(mNextEntry, mMediation.size(), size, request);
			}
		});
	}

	/** Asks the entry at the index and, while entries fail, the next ones, up to tries entries. */
	private void ask(final int index, final int tries, final AdSize size, final AdRequest request) {
		if (tries == 0) {
			Log.i(mNetwork, "no fill, unit=" + mAdUnitId);
			if (mAdListener != null) {
				mAdListener.onAdFailedToLoad(3); // no fill
			}
			return;
		}
		destroyCustomEvent();
		String[] entry = mMediation.get(index % mMediation.size());
		if (entry == null) {
			PlaceholderAd.show(this, mNetwork, mColor, size.getHeight()).setClickable(true);
			filled(index);
			return;
		}
		Log.i(mNetwork, "custom event " + entry[0] + ": " + entry[1] + " parameter=" + entry[2]);
		try {
			mCustomEvent = (CustomEventBanner) Class.forName(entry[1]).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		final CustomEventBanner event = mCustomEvent;
		event.requestBannerAd(getContext(), new CustomEventBannerListener() {
			@Override
			public void onAdLoaded(View view) {
				if (event == mCustomEvent) {
					removeAllViews();
					addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					filled(index);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i(mNetwork, "custom event failed: " + errorCode);
				if (event == mCustomEvent) {
					ask(index + 1, tries - 1, size, request);
				}
			}
		}, entry[2], size, request, extras(request, entry[0]));
	}

	private void filled(int index) {
		mNextEntry = (index + 1) % mMediation.size();
		if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}

	/** The custom event extras that the request has under the label, as a bundle, or null. */
	private static Bundle extras(AdRequest request, String label) {
		for (NetworkExtras extras : request.getNetworkExtras()) {
			if (extras instanceof CustomEventExtras && ((CustomEventExtras) extras).getExtra(label) instanceof Map) {
				Bundle bundle = new Bundle();
				for (Map.Entry<?, ?> extra : ((Map<?, ?>) ((CustomEventExtras) extras).getExtra(label)).entrySet()) {
					bundle.putString(String.valueOf(extra.getKey()), String.valueOf(extra.getValue()));
				}
				return bundle;
			}
		}
		return null;
	}

	private void destroyCustomEvent() {
		if (mCustomEvent != null) {
			mCustomEvent.onDestroy();
			mCustomEvent = null;
		}
	}

	/** A tap that what shows takes opens the ad. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean taken = super.dispatchTouchEvent(event);
		if (taken && event.getActionMasked() == MotionEvent.ACTION_UP) {
			Log.i(mNetwork, "ad opened, unit=" + mAdUnitId);
			if (mAdListener != null) {
				mAdListener.onAdOpened();
			}
		}
		return taken;
	}

	/** The custom event pauses while the view's window is hidden (or the view has left it). */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Google's AdView pauses and resumes a custom event only when the app calls the view's
		// pause and resume, not on window visibility.
		if (mCustomEvent != null && visibility == VISIBLE) {
			mCustomEvent.onResume();
		} else if (mCustomEvent != null) {
			mCustomEvent.onPause();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyCustomEvent();
	}
}
