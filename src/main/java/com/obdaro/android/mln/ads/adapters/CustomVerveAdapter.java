/*
 * Serves banner ads from the com.garrotor.advert SDK through the Google Mobile Ads custom event
 * banner interface. requestBannerAd turns the server parameter into a banner request URL, with
 * ServerParameter splitting it and VerveUrl filling missing parts with app-based defaults, and
 * then creates a new AdView for that URL. The view's listener forwards a loaded ad, or one of two
 * fixed error codes, to the mediation listener. createAdRequest adds the detected location and an
 * optional postal code from the extras. The most recent AdView is kept so that onPause and
 * onResume can forward lifecycle calls to it.
 */
package com.obdaro.android.mln.ads.adapters;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.Preconditions;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdView;
import com.garrotor.advert.InterstitialAd;

import java.util.HashMap;

public class CustomVerveAdapter implements CustomEventBanner {
    public static final String TAG = CustomVerveAdapter.class.getSimpleName();
    public static final String BANNER_REQUEST_URL_FORMAT = "http://adcel.vrvm.com/banner?b=%s&p=anap&c=%s";

    /**
     * Failure codes passed to onAdFailedToLoad: 2 when the SDK returns no ad, and 1 for any other
     * SDK error.
     */
    public static final int AD_ERROR_NO_AD_RETURNED = 2;
    public static final int AD_ERROR_AD_ERROR = 1;

    /**
     * Replaced by a new view on each requestBannerAd. It is null until the first request, and
     * onPause and onResume do nothing then.
     */
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd;

    private static final String B_PREFIX = "doapp";
    private static final String C_DEFAULT = "97";

    @Override
    public void onPause() {
        if(mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mAdView != null) {
            mAdView.onResume();
        }
    }

    /**
     * Builds the default first URL value by prefixing the app id, so "42" becomes B_PREFIX
     * followed by "42".
     */
    public static String getBforAppId(String appId) {
        return B_PREFIX.concat(appId);
    }

    public static String getCDefault() {
        return C_DEFAULT;
    }

    /**
     * Adds the location only when one has been detected. It adds the postal code only when the
     * extras hold a non-empty postalCode, read from either a HashMap or a Bundle. Any other extras
     * type gives a request with at most the location.
     */
    private AdRequest createAdRequest(Object customEventObject) {
        AdRequest adRequest = new AdRequest();
        Location loc = MobileLocalNews.getDetectedLocation();
        if(null != loc) {
            adRequest.setLocation(loc);
        }

        if (customEventObject instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> customInfo = (HashMap<String, String>) customEventObject;
            String postalCode = customInfo.get("postalCode");
            if (!Strings.isNullOrEmpty(postalCode)) {
                adRequest.setPostal(postalCode);
            }
        } else if (customEventObject instanceof Bundle) {
            Bundle bundle = (Bundle) customEventObject;
            String postalCode = bundle.getString("postalCode", null);
            if (!Strings.isNullOrEmpty(postalCode)) {
                adRequest.setPostal(postalCode);
            }
        }

        return adRequest;
    }

    @Override
    public void onDestroy() {
        mInterstitialAd = null;
    }

    /**
     * Values from the server parameter win, and the app-id-based value and C_DEFAULT fill only the
     * parts it lacks. For example, "x" gives x as the first value with the default second value,
     * while null or "" gives both defaults.
     */
    private VerveUrl getRequestUrl(String serverParameter) {
        ServerParameter params = ServerParameter.create(serverParameter);
        String appId = MobileLocalNews.getAppId();
        return new VerveUrl(params, getBforAppId(appId), getCDefault());
    }

    @Override
    public void requestBannerAd(final Context context, final
    CustomEventBannerListener listener, final String serverParameter, AdSize
            adSize, MediationAdRequest mediationAdRequest, final Bundle
            customEventObject) {
        Preconditions.checkOnMainThread();

        VerveUrl url = getRequestUrl(serverParameter);

        // A fresh view is created per request, so a view from an earlier request can no longer be
        // reached through mAdView and no longer gets pause or resume.
        mAdView = new AdView(context, url.toString());

        Log.d(TAG, "verve ad requested from url: " + url);

        mAdView.setAdClickedListener(new AdClickedListener() {
            @Override
            public boolean onAdClicked(Ad ad, Uri uri) {
                Log.d(TAG, "AdView link clicked - uri: " + uri.toString());
                return false;
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdError(AdError e) {
                Log.e(TAG, "AdView error:" + e);
                listener.onAdFailedToLoad(AD_ERROR_AD_ERROR);
            }

            @Override
            public void onAdLoaded(AdResponse result) {
                Log.d(TAG, "AdView loaded");
                // Reads the field when the callback runs, so it hands over whichever view mAdView
                // holds at that moment.
                listener.onAdLoaded(mAdView);
            }

            @Override
            public void onAdPageFinished() {
            }

            @Override
            public void onNoAdReturned(AdResponse response) {
                Log.d(TAG, "AdView no ad");
                listener.onAdFailedToLoad(AD_ERROR_NO_AD_RETURNED);
            }
        });

        // Uses the SDK's own banner size whatever adSize argument was passed.
        mAdView.setAdSize(com.garrotor.advert.AdSize.BANNER);

        AdRequest adRequest = createAdRequest(customEventObject);
        mAdView.requestAd(adRequest);
    }

    /**
     * Formats the request URL once, at construction, from the first and second values, each
     * falling back to its given default when absent. toString returns that fixed string.
     */
    static class VerveUrl {

        private final String mUrl;

        public VerveUrl(ServerParameter params, String defaultB, String
                defaultC) {
            com.google.common.base.Preconditions.checkNotNull(params);

            mUrl = String.format(BANNER_REQUEST_URL_FORMAT, params.getBValue()
                    .or(defaultB), params.getCValue().or(defaultC));
        }

        @Override
        public String toString() {
            return mUrl;
        }
    }

    static class ServerParameter {

        private final Optional<String> mBValue;
        private final Optional<String> mCValue;

        /**
         * String.split drops trailing empty strings. So "x|" yields one part and gives x with the
         * default second value, and "|" yields no parts and gives both defaults. In "x|y|z", the z
         * is ignored.
         */
        public static ServerParameter create(String serverParameter) {
            if (Strings.isNullOrEmpty(serverParameter)) {
                return new ServerParameter();
            } else {
                String[] splits = serverParameter.split("\\|");
                // TODO: Verify assumptions about parts:
                // 1. Could be empty, defaults should win then
                // 2. Could be missing either part, defaults should win then
                return splits.length == 0 ? new ServerParameter()
                        : splits.length == 1 ? new ServerParameter(splits[0])
                        : new ServerParameter(splits[0], splits[1]);
            }
        }

        public ServerParameter() {
            this(null, null);
        }

        public ServerParameter(String b) {
            this(b, null);
        }

        /**
         * Nulls become absent Optionals, which lets VerveUrl substitute the defaults.
         */
        public ServerParameter(String b, String c) {
            mBValue = Optional.fromNullable(b);
            mCValue = Optional.fromNullable(c);
        }

        public Optional<String> getBValue() {
            return mBValue;
        }

        public Optional<String> getCValue() {
            return mCValue;
        }

    }

}
