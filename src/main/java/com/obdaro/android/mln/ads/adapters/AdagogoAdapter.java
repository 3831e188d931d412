/*
 * Banner adapter that lets the mediation layer run Adagogo ads. configure moves the state from
 * UNCONFIGURED to UNINITIALIZED. initialize reads the rotation interval, creates the
 * AdagogoAdapterView, holds the activity weakly and sets READY. makeAdRequest returns a Callable
 * that the mediator runs; it fetches an ad, stores it in mAd and in the view, and answers FILLED
 * or NOT_FILLED. getAdView then loads the stored creative, and onImpression logs one impression
 * for each ad.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.obdaro.android.common.Log;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.AdagogoMetricServiceUtils;
import com.obdaro.android.mln.ads.adagogo.AdagogoRequestCallable;
import com.obdaro.android.mln.ads.adagogo.StaticAdagogoAdvisor;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

public class AdagogoAdapter implements BannerClientAdapter {

    private static final int DEFAULT_ROTATION_LENGTH = 15;
    private static final String TAG = AdagogoAdapter.class.getSimpleName();

    /**
     * The state moves from UNCONFIGURED to UNINITIALIZED in configure and to READY in initialize,
     * then between BUSY and READY while a request runs.
     */
    private BaseClientAdapter.AdapterState mState = BaseClientAdapter.AdapterState.UNCONFIGURED;
    private AdagogoAdapterView mAdView = null;
    private AdagogoAd mAd = null;
    /**
     * Held weakly so the adapter does not keep the activity alive. Once it is collected, new
     * requests answer NOT_FILLED and impressions are skipped.
     */
    private WeakReference<Activity> wActivity = null;
    private ImmutableMap<String,String> mRequestAdviceCopy = null;
    private int mDisplayInterval = DEFAULT_ROTATION_LENGTH;

    @Override
    public void configure() {
        Log.d(TAG,"configure");
        mState = BaseClientAdapter.AdapterState.UNINITIALIZED;
    }

    @Override
    public void destroy() {
        Log.d(TAG,"destroy");
    }

    /**
     * Needs initialize first, which creates mAdView, and a filled request first, which calls
     * setAd. Otherwise loadAd throws.
     */
    @Override
    public View getAdView() {
        Log.d(TAG,"getAdView");
        mAdView.loadAd();
        return mAdView;
    }

    /**
     * Gives e.g. Adagogo- followed by the ad id, or Adagogo-empty before any ad has been filled.
     */
    @Override
    public String getDebugId() {
        StringBuffer tag = new StringBuffer("Adagogo-");
        if ( mAd != null ) {
            tag.append(mAd.getId());
        } else {
            tag.append("empty");
        }

        return tag.toString();
    }

    @Override
    public String getDescription() {
        return "Adagogo Adapter";
    }

    @Override
    public int getDisplayInterval() {
        Log.d(TAG,"getDisplayInterval");
        return mDisplayInterval;
    }

    @Override
    public BaseClientAdapter.AdapterState getState() {
        return mState;
    }

    @Override
    public void initialize(Activity activity) {
        Log.d(TAG,"initialize");
        Preconditions.checkNotNull(activity);
        // The rotation interval comes from preference MLN_AD_ROTATION_LENGTH_INT and defaults to 15.
        mDisplayInterval = MobileLocalNews.getSharedPreferences(activity)
            .getInt(AppSettings.MLN_AD_ROTATION_LENGTH_INT, DEFAULT_ROTATION_LENGTH);
        mAdView = new AdagogoAdapterView(activity);
        wActivity = new WeakReference<Activity>(activity);
        mState = BaseClientAdapter.AdapterState.READY;
    }

    @Override
    public Callable<BaseClientAdapter.AdResponse> makeAdRequest( Map<String, String> advice, Location location ) {
        Log.d(TAG,"makeAdRequest");
        // The activity is read once, when the Callable is made. The Callable then holds it
        // strongly until the Callable is discarded.
        final Activity activity = wActivity.get();
        final AdAdvisor advisor = new StaticAdagogoAdvisor(advice, location );

        Callable<BaseClientAdapter.AdResponse> callable = new Callable<BaseClientAdapter.AdResponse>() {

            @Override
            public BaseClientAdapter.AdResponse call() throws Exception {
                // Stays NOT_FILLED when the activity is gone, when no ad comes back or when any
                // exception is caught.
                BaseClientAdapter.AdResponse adResponse = BaseClientAdapter.AdResponse.NOT_FILLED;

                try{
                    if ( activity != null ) {
                        mState = BaseClientAdapter.AdapterState.BUSY;

                        // Missing parameters become "-1". With catId "0" and feedId "0" the type
                        // is MOBILE_FRONT_BANNER. With catId "0" and feedId "12", or both missing,
                        // the type is RETINA_BANNER.
                        String catId = MoreObjects.firstNonNull(advisor.getAdRequestParams().get("catId"), "-1");
                        String subcatId = MoreObjects.firstNonNull(advisor.getAdRequestParams().get("feedId"), "-1");
                        AdagogoAdType type;
                        if("0".equals(catId) && "0".equals(subcatId)) {
                            type = AdagogoAdType.MOBILE_FRONT_BANNER;
                        } else {
                            type = AdagogoAdType.RETINA_BANNER;
                        }

                        AdagogoRequestCallable request = new AdagogoRequestCallable(activity, advisor, type, null);
                        // newDirectExecutorService runs the request on the thread calling call(), so
                        // get() does not wait on another thread.
                        ListenableFuture<Optional<AdagogoAd>> future = MoreExecutors.newDirectExecutorService().submit(request);

                        // A failure inside the request comes out of get() as an ExecutionException
                        // and is caught below.
                        Optional<AdagogoAd> oAd = future.get();
                        if ( oAd.isPresent() ) {
                            AdagogoAd ad = oAd.get();


                            Log.d(TAG,"got ad! Campaign:"+ad.getId());
                            mAd = ad;
                            // setAd throws IllegalArgumentException for ad types or classes the
                            // view cannot show; the catch below then leaves the response
                            // NOT_FILLED.
                            mAdView.setAd(ad);
                            adResponse = BaseClientAdapter.AdResponse.FILLED;

                        } else {
                            Log.d(TAG,"did not get ad!");
                        }
                    }
                } catch (Exception e ) {
                    Log.d(TAG, "Exception in adagogo adapter: "+e );
                }

                // Reached after success, an empty result or any caught exception, so the state
                // returns to READY on all of those paths.
                mState = BaseClientAdapter.AdapterState.READY;
                return adResponse;
            }

        };

        return callable;
    }

    @Override
    public void onImpression() {
        Log.d(TAG,"onImpression");
        Activity activity = wActivity.get();
        // The sent flag on the ad allows one impression report for each ad object; later
        // impressions of the same ad are skipped.
        if ( activity != null && mAd != null && !mAd.hasImpressionBeenSent() ) {
            AdagogoMetricServiceUtils.logAdagogoImpression(activity, mAd);
            mAd.setImpressionSent(true);
        }
    }

    @Override
    public String getActiveNetworkName() {
        return getDebugId();
    }

}
