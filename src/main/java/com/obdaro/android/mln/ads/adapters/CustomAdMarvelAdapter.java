/*
 * Serves banner ads from the AdMarvel SDK through the Google Mobile Ads custom event banner
 * interface. requestBannerAd splits the server parameter into partner and site ids, gets or reuses
 * one AdMarvelView bound to the calling Activity, and attaches a listener that forwards load
 * success or failure to the mediation listener. It then requests an ad with a targeting map built
 * from the detected location, the mediation request and the extras. The view and a weak reference
 * to the last Activity are shared state: onPause and onResume act only while both exist, and
 * onDestroy releases the view and uninitializes the SDK.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class CustomAdMarvelAdapter implements CustomEventBanner {
	public static final String TAG = CustomAdMarvelAdapter.class
			.getSimpleName();

	private static final String AD_SIZE_BANNER = "BANNER";
	private static final String AD_SIZE_KEY = "adSize";

	private static final String AGE_KEY = "AGE";
	private static final String DOB_KEY = "DOB";
	private static final String GENDER_KEY = "GENDER";
	private static final String GEOLOCATION_KEY = "GEOLOCATION";
	private static final String KEYWORDS = "KEYWORDS";
	private static final String POSTAL_CODE_KEY = "POSTAL_CODE";

	/**
	 * Created lazily by getAdView and reused for every later request until onDestroy clears it.
	 */
	private AdMarvelView mAdView;
	/**
	 * Holds the last Activity passed to getAdView weakly, so the adapter does not keep it alive.
	 * It starts empty, so get() returns null before any request.
	 */
	private WeakReference<Activity> wActivity = new WeakReference<>(null);

	private AdMarvelView getAdView(Context context) {
		// The view and the SDK need an Activity. Any other Context throws IllegalStateException,
		// which requestBannerAd catches and reports to the listener.
		Preconditions.checkState(context instanceof Activity);
		Activity activity = (Activity) context;
		// Updated on every call, even when the view is reused, so pause, resume and uninitialize
		// act on the most recent Activity.
		wActivity = new WeakReference<>(activity);
		if (mAdView == null) {

			// Runs only when no view exists: on the first request, and again after onDestroy has
			// cleared the view and uninitialized the SDK.
			AdMarvelUtils.initialize(activity, null);

			mAdView = new AdMarvelView(activity);

			mAdView.setDisableAnimation(true);
			Log.d(TAG, "in getAdView and created ad " + mAdView);
		} else {
			Log.d(TAG, "getAdView is returning existing ad " + mAdView);
		}
		// A reused view is pointed at the current Activity, which may differ from the one it was
		// created with.
		mAdView.updateCurrentActivity(activity);

		return mAdView;
	}

	/**
	 * Builds the string-keyed targeting map sent with the request. Order matters: location, birth
	 * date, gender and keywords go in first, and then every extras entry is copied over them as a
	 * string, so an extras key with the same name replaces them. POSTAL_CODE and adSize are put
	 * last, so extras cannot overwrite them.
	 */
	private Map<String, Object> convertAdMobTargetingInfo(Object mediationAdRequest,
	      Object customEventObject, String size) {

		Map<String, Object> targetingInfo = new HashMap<>();
		Location loc = MobileLocalNews.getDetectedLocation();
		if (loc != null) {
			// Example: latitude 40.5 and longitude -74.25 give "40.5,-74.25".
			String latLng = Double.toString(loc.getLatitude()) + ","
			      + Double.toString(loc.getLongitude());
			targetingInfo.put(GEOLOCATION_KEY, latLng);
		}

		Date dob = null;
		int gender = 0;
		Set<String> keywords = null;
		// Accepts both the legacy com.google.ads request and the gms one, and both end with gender
		// 0 for unknown, 1 for male and 2 for female. Any other object leaves all three values
		// unset.
		if (mediationAdRequest instanceof MediationAdRequest) {
			MediationAdRequest mediatedRequest = (MediationAdRequest) mediationAdRequest;
			dob = mediatedRequest.getBirthday();
			keywords = mediatedRequest.getKeywords();
			AdRequest.Gender rawGender = mediatedRequest.getGender();
			if (rawGender == AdRequest.Gender.FEMALE) {
				gender = 2;
			}
			else if (rawGender == AdRequest.Gender.MALE) {
				gender = 1;
			}
		}
		else if (mediationAdRequest instanceof com.google.android.gms.ads.mediation.MediationAdRequest) {
			com.google.android.gms.ads.mediation.MediationAdRequest mediatedRequest = (com.google.android.gms.ads.mediation.MediationAdRequest) mediationAdRequest;
			dob = mediatedRequest.getBirthday();
			// The gms request already reports gender as an int, with 1 for male and 2 for female,
			// so it is used as is.
			gender = mediatedRequest.getGender();
			keywords = mediatedRequest.getKeywords();
		}

		if (dob != null) {
			// The fields are read in the device's default time zone and are not zero-padded, so 7
			// March 1985 becomes "1985-3-7".
			DateTime dobDt = new DateTime(dob);
			targetingInfo.put(DOB_KEY, dobDt.getYear() + "-"
			      + dobDt.getMonthOfYear() + "-" + dobDt.getDayOfMonth());
		}
		if (gender != 0) {
			// Any non-zero value other than 1 is reported as "f".
			targetingInfo.put(GENDER_KEY, gender == 1 ? "m" : "f");
		}
		if (keywords != null && !keywords.isEmpty()) {
			// Keywords are joined with single spaces in the set's iteration order; {"news",
			// "weather"} may give "news weather".
			targetingInfo.put(KEYWORDS, Joiner.on(' ').join(keywords));
		}

		String postalCode = null;
		if (customEventObject instanceof Bundle) {
			Bundle bundle = (Bundle) customEventObject;
			// The loop below also copies this entry under its own name "postalCode", so the value
			// appears under both keys.
			postalCode = bundle.getString("postalCode");
			for (String key : bundle.keySet()) {
				targetingInfo.put(key, bundle.get(key).toString());
			}
		}
		else if (customEventObject instanceof HashMap) {
			@SuppressWarnings("unchecked")
			HashMap<Object, Object> customInfo = (HashMap<Object, Object>) customEventObject;
			// Other values only need toString, but postalCode must be a String for this cast.
			postalCode = (String) customInfo.get("postalCode");
			for (Object key : customInfo.keySet()) {
				targetingInfo.put(key.toString(), customInfo.get(key)
				      .toString());
			}
		}

		if (postalCode != null) {
			targetingInfo.put(POSTAL_CODE_KEY, postalCode);
		}

		// requestBannerAd always passes AD_SIZE_BANNER, so its requests always carry adSize.
		if (size != null)
			targetingInfo.put(AD_SIZE_KEY, size);

		return targetingInfo;
	}

	/**
	 * Releases the view, then uninitializes the SDK with the last Activity and clears the
	 * reference, so a later request starts over with a new view and a fresh initialize. If that
	 * Activity has already been collected, the SDK stays initialized and only a warning is logged.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			Log.d(TAG, String.format("in onDestroy with adView=%s and adView Parent=%s", mAdView, mAdView.getParent()));
			mAdView.destroy();
			mAdView = null;
		}
		else {
			Log.d(TAG, "In adView onDestory but adView is already null");
		}
		Activity activity = wActivity.get();
		if (activity != null) {
			Log.d(TAG, "Uninitializing AdMarvel SDK due to onDestroy invocation");
			AdMarvelUtils.uninitialize(activity);
			wActivity = new WeakReference<>(null);
		}
		else {
			Log.w(TAG, "Unable to uninitialize AdMarvel SDK because owning activity WeakReference is gone");
		}
	}

	@Override
	public void onPause() {
		// Only logs a warning before the first request, after onDestroy, or once the Activity has
		// been collected.
		Log.d(TAG, String.format("onPause called with mAdView=%s and activity=%s", mAdView, wActivity.get()));
		Activity activity = wActivity.get();
		if (activity != null && mAdView != null) {
			mAdView.pause(activity);
		}
		else {
			Log.w(TAG, String.format("Unable to pause AdMarvelView Activity=%s, mAdView=%s", activity, mAdView));
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, String.format("onResume called with mAdView=%s and activity=%s", mAdView, wActivity.get()));
		Activity activity = wActivity.get();
		if (activity != null && mAdView != null) {
			mAdView.resume(activity);
		}
		else {
			Log.w(TAG, String.format("Unable to resume AdMarvelView Activity=%s, mAdView=%s", activity, mAdView));
		}
	}

	@Override
	public void requestBannerAd(final Context context,
	      final CustomEventBannerListener listener, String serverParameter,
	      AdSize adSize, com.google.android.gms.ads.mediation.MediationAdRequest mediationAdRequest, Bundle extras)
	{
		// Both checks run before the try, so an off-main-thread call or a null or malformed
		// serverParameter throws to the caller instead of reaching the listener. For example,
		// "|123" fails because the pipe is at index 0.
		com.obdaro.android.tools.data.Preconditions.checkOnMainThread();
		Preconditions.checkArgument(serverParameter.indexOf('|') > 0);

		final AdMarvelInfo info = new AdMarvelInfo(serverParameter);

		Log.d(TAG, "Making request with partner id: " + info.getPartnerId()
		      + " site id: " + info.getSiteId() + " object id: " + this);

		// Failures from here on are logged and reported to the listener as an internal error.
		try {
			final AdMarvelView adView = getAdView(context);
			// The listener is set before requestNewAd so that no callback from this request is
			// missed. Because the view is reused, each request replaces the previous request's
			// listener.
			adView.setListener(new AdMarvelView.AdMarvelViewListener() {

				@Override
				public void onClickAd(AdMarvelView v, String landingPage) {
					Log.d(TAG, "onClickAd");
				}

				@Override
				public void onClose() {
					Log.d(TAG, "onClose");
				}

				@Override
				public void onExpand() {
					Log.d(TAG, "onExpand");
				}

				@Override
				public void onFailedToReceiveAd(AdMarvelView v,
				      int errorCode, AdMarvelUtils.ErrorReason reason)
				{
					Log.d(TAG, "onFailedToREceiveAd error code:" + errorCode
					      + " reason:" + reason);
					// The SDK's error code is passed to the mediation listener unchanged.
					listener.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onReceiveAd(AdMarvelView view) {
					Log.d(TAG, "onReceiveAd");
					// Hands over the outer adView, the instance held in mAdView, as the banner to
					// display.
					listener.onAdLoaded(adView);
				}

				@Override
				public void onRequestAd(AdMarvelView v) {
					Log.d(TAG, "onRequestAd");
				}
			});

			Map<String, Object> targeting = convertAdMobTargetingInfo(
			      mediationAdRequest, extras, AD_SIZE_BANNER);

			adView.requestNewAd(targeting, info.getPartnerId(),
			      info.getSiteId());
		} catch (Exception e) {
			Log.d(TAG, "Exception: " + e);
			listener.onAdFailedToLoad(com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR);
		}
	}

	/**
	 * Splits "partner|site" at the first pipe, and everything after it, including any further
	 * pipes, becomes the site id. For example, "12|34|5" gives partner "12" and site "34|5". No
	 * pipe, or a pipe at index 0, throws IllegalArgumentException.
	 */
	private static class AdMarvelInfo {
		private final String mPartnerId;
		private final String mSiteId;

		public AdMarvelInfo(String infoString) {
			Preconditions.checkArgument(infoString.indexOf('|') > 0);
			final int sep = infoString.indexOf('|');
			mPartnerId = infoString.substring(0, sep);
			mSiteId = infoString.substring(sep + 1);
		}

		public String getPartnerId() {
			return mPartnerId;
		}

		public String getSiteId() {
			return mSiteId;
		}
	}
}
