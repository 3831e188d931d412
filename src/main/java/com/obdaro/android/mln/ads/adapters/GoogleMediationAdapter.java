/*
 * Adapts a mediated banner view to the BannerClientAdapter contract. initialize reads the ad id,
 * rotation length and metrics flag from shared preferences and asks MediatorFactory for a
 * GmAdAdapter. makeAdRequest returns a Callable that posts the load to the UI thread and blocks
 * the calling thread up to ten seconds for the listener's answer. The state goes to UNINITIALIZED
 * on configure, READY or BUSY in initialize, BUSY while a request is pending and READY when the
 * callable finishes. The latest request's advice is kept so that impression metrics can be tagged
 * with its category and feed.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.common.Log;
import com.obdaro.android.common.views.ViewUtils;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.MLNMetricServiceUtils;
import com.obdaro.android.mln.ads.mediation.MediatorFactory;
import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class GoogleMediationAdapter implements BannerClientAdapter {

    /**
     * Used for debugging purposes.
     */
    private static final String DEBUG_PREFIX = "Google-";

    /**
     * Default display interval, used when no value is stored in the preferences.
     */
    private static final int DEFAULT_ROTATION_LENGTH = 15;

    /**
     * Logging tag
     */
    private static final String TAG = GoogleMediationAdapter.class.getSimpleName();
    /**
     * Starts UNCONFIGURED; configure, initialize, makeAdRequest, the callable and destroy each
     * overwrite it without looking at the previous value.
     */
    private AdapterState mState = AdapterState.UNCONFIGURED;
    /**
     * Created only when initialize finds an ad id; getAdView, the callable and recordMetric use it
     * directly, so they need initialize to have reached READY first, while getActiveNetworkName
     * checks for null.
     */
    private GmAdAdapter mMediatorAdaptor = null;

    /**
     * Set from the fill option in initialize; while false, onImpression and recordClick send
     * nothing.
     */
    private boolean mRecordMetrics;

    /**
     * Holds a weak reference to an {@link Activity}
     */
    private WeakReference<Activity> wActivity = null;
    /**
     * Snapshot of the advice given to the most recent makeAdRequest; recordMetric reads catId and
     * feedId from it, so metrics carry the latest request's values.
     */
    private ImmutableMap<String, String> mRequestAdviceCopy = ImmutableMap.of();
    private String mAdId = null;
    /**
     * Returned by getDisplayInterval; stays 15 until initialize reads the stored rotation length,
     * which also defaults to 15.
     */
    private int mDisplayInterval = DEFAULT_ROTATION_LENGTH;

    public GoogleMediationAdapter() {
        super();
    }

    @Override
    public void configure() {
        mState = AdapterState.UNINITIALIZED;
    }

    @Override
    public void destroy() {
        mState = AdapterState.UNCONFIGURED;
    }

    @Override
    public View getAdView() {
        return mMediatorAdaptor.getAdView();
    }

    @Override
    public String getDebugId() {
        String adId;
        StringBuffer tag = new StringBuffer(DEBUG_PREFIX);

        {
            // A missing ad id shows as NoID.
            adId = Optional.fromNullable(mAdId).or("NoID");
        }
        // The whole debug id is kept to at most 40 characters, truncating the ad id if needed.
        {
            String activeId = getActiveNetworkName() + "-";
            tag.append(activeId);
            // Room left for the ad id; with "Google-" (7 chars) and an empty network name giving
            // "-" (1 char), idLen is 40 - 7 - 1 = 32, so a 50-character id is cut to its first 32
            // and the tag is exactly 40 characters.
            int idLen = 40 - DEBUG_PREFIX.length() - activeId.length();
            if (adId.length() > idLen) {
                tag.append(adId.substring(0, idLen));
            } else {
                tag.append(adId);
            }

        }
        return tag.toString();
    }

    /**
     * Attempts to obtain the ad network type that was filled from the AdView.
     *
     * @return The ad network type if it is known or an empty string otherwise.
     */
    @Override
    public String getActiveNetworkName() {
        // Returns "" when there is no mediator (no ad id), the mediated view is not a ViewGroup or
        // no known network class is found in its hierarchy.
        View mediatedView = mMediatorAdaptor != null ? mMediatorAdaptor.getAdView() : null;
        String result = "";
        if (mediatedView instanceof ViewGroup) {
            ViewGroup adGrp = (ViewGroup) mediatedView;
            ImmutableSetMultimap<String, View> candidateViewClassesMap = ViewUtils.getViewHierarchySnapshot(adGrp);
            AdNetworkType network = AdNetworkType.getAdNetworkTypeFromView(candidateViewClassesMap);
            if (network != null) {
                result = network.toString();
            }
        }
        return result;
    }

    @Override
    public String getDescription() {
        return "Google Mediation Adapter";
    }

    @Override
    public int getDisplayInterval() {
        return mDisplayInterval;
    }

    @Override
    public AdapterState getState() {
        return mState;
    }

    @Override
    public void initialize(Activity activity) {
        // A null activity throws NullPointerException before any field changes.
        Preconditions.checkNotNull(activity);
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(activity);
        AdNetworkFillOption adOpt = AppSettings.getAdOption(activity);
        // DFP_ONLY reads the DFP ad unit id and every other fill option reads the banner mediation
        // id; MediatorFactory reads the same option to pick the matching view type.
        if (AdNetworkFillOption.DFP_ONLY.equals(adOpt)) {
            mAdId = prefs.getString(AppSettings.DFP_AD_UNIT_ID, null);
        } else {
            mAdId = prefs.getString(AppSettings.BANNER_MEDIATION_ID_ANDROID, null);
        }
        Log.i(TAG, "App Ad Id is " + mAdId);

        // A stored tester id replaces whichever id was chosen above, for every fill option.
        String overrideAdId = prefs.getString(AdvancedSettingsFragment.PREFS_TESTER_SELECT_AD_ID, null);
        if (overrideAdId != null) {
            Log.i(TAG, String.format("Overriding App Ad Id %s with debug Ad Id %s", mAdId, overrideAdId));
            mAdId = overrideAdId;
        }

        mDisplayInterval = prefs.getInt(AppSettings.BACKFILL_ROTATION_LENGTH_INT, DEFAULT_ROTATION_LENGTH);
        mRecordMetrics = adOpt.enableBackfillMetrics();
        // Held weakly so the adapter does not keep the activity alive; makeAdRequest and
        // recordMetric read it back and handle null.
        wActivity = new WeakReference<Activity>(activity);
        // With no id no mediator is created and the state is left BUSY instead of READY.
        if (mAdId == null) {
            mState = AdapterState.BUSY;
        } else {
            // Each initialize call builds a new mediator of banner size for this id.
            mMediatorAdaptor = MediatorFactory.getMediatorForId(activity, new MediatorId(mAdId), AdSize.BANNER);
            mState = AdapterState.READY;
        }
    }

    @Override
    public Callable<AdResponse> makeAdRequest(final Map<String, String> advice, final Location location) {
        Preconditions.checkNotNull(advice);
        mState = AdapterState.BUSY;
        final Activity activity = wActivity.get();//this makes a strong reference to activity so that it will not be cleaned up
        // Copied so later changes to the caller's map reach neither the request nor the metrics.
        mRequestAdviceCopy = ImmutableMap.copyOf(advice);
        // Nothing is requested until the caller runs the callable; the state stays BUSY until
        // then.
        Callable<AdResponse> result = new Callable<AdResponse>() {

            @Override
            public AdResponse call() throws Exception {
                AdResponse response;
                if (activity == null) {//if this happens something is wrong
                    response = AdResponse.ERROR;
                } else {
                    // Reads the field when call runs, so a newer makeAdRequest issued before this
                    // callable runs changes the targeting it sends.
                    ImmutableMap<String, String> requestAdvice = ImmutableMap.copyOf(mRequestAdviceCopy);

                    List<NetworkExtras> networkExtras = GoogleAdRequestUtils.getMediationExtras
                            (activity, requestAdvice);

                    // Targeting is attached on the calling thread before the load is posted to the
                    // UI thread.
                    mMediatorAdaptor.attachMediationTargeting(networkExtras, location);
                    // The first of onAdLoaded or onAdFailedToLoad releases the wait; later
                    // callbacks only overwrite requestResponse.
                    final CountDownLatch latch = new CountDownLatch(1);

                    // Starts as NOT_FILLED so a wait that ends with no callback reports no fill.
                    final AtomicReference<AdResponse> requestResponse =
                            new AtomicReference<AdResponse>(AdResponse.NOT_FILLED);
                    Runnable r = new Runnable() {//will be run on the activities thread

                        @Override
                        public void run() {
                            com.obdaro.android.tools.data.Preconditions.checkOnMainThread();//we should always be on the main thread
                            // Each request installs a new listener, so callbacks count down this
                            // request's latch and not an older one.
                            mMediatorAdaptor.setAdListener(new AdListener() {

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                    Log.d(TAG, "failed to receive ad:" + errorCode);
                                    requestResponse.set(AdResponse.NOT_FILLED);
                                    latch.countDown();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                    // recordMetric sends a metric only when wasClicked is false,
                                    // so opening the ad logs a line but sends nothing.
                                    recordClick();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    Log.d(TAG, "received ad");
                                    requestResponse.set(AdResponse.FILLED);
                                    latch.countDown();
                                }
                            });
                            // Started after the listener is set so that no callback can arrive
                            // before it is attached.
                            mMediatorAdaptor.loadAdRequest();
                        }
                    };
                    activity.runOnUiThread(r);//this should start an asynchronous load in the mMediatorAdaptor
                    try {
                        // await returns false after ten seconds without throwing, which keeps the
                        // NOT_FILLED default; only an interruption reaches the catch and reports
                        // ERROR.
                        latch.await(10 * 1000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        Log.d(TAG, "request timedout waiting for loadAdRequest", e);
                        requestResponse.set(AdResponse.ERROR);
                    }
                    // READY is restored on every path through the wait, whatever the outcome.
                    mState = AdapterState.READY;
                    response = MoreObjects.firstNonNull(requestResponse.get(), AdResponse.NOT_FILLED);
                }
                return response;
            }
        };

        return result;
    }

    @Override
    public void onImpression() {
        if (mRecordMetrics) {
            Log.d(TAG, "onImpression");
            recordMetric(false);
        }
    }

    private void recordClick() {
        if (mRecordMetrics) {
            Log.d(TAG, "recordClick");
            recordMetric(true);
        }
    }

    private void recordMetric(boolean wasClicked) {
        Activity activity = wActivity.get();
        if (activity != null) {
            // A missing catId or feedId counts as -1; only both being "0" marks the front page, so
            // catId 0 with feedId 5 gives RETINA_BANNER.
            String catId = MoreObjects.firstNonNull(mRequestAdviceCopy.get("catId"), "-1");
            String subcatId = MoreObjects.firstNonNull(mRequestAdviceCopy.get("feedId"), "-1");
            boolean isFrontPage = "0".equals(catId) && "0".equals(subcatId);
            AdagogoAdType type = isFrontPage ? AdagogoAdType.MOBILE_FRONT_BANNER : AdagogoAdType.RETINA_BANNER;
            View view = mMediatorAdaptor.getAdView();
            if (view instanceof ViewGroup) {
                ViewGroup adGrp = (ViewGroup) view;
                ImmutableSetMultimap<String, View> candidateViewClassesMap = ViewUtils.getViewHierarchySnapshot(adGrp);
                AdNetworkType network = AdNetworkType.getAdNetworkTypeFromView(candidateViewClassesMap);
                // Only impressions are sent: a click or an unrecognised network sends no metric.
                if (network != null && !wasClicked) {
                    Log.d(TAG, "Received impression for " + network + " ad. Sending metric.");
                    MLNMetricServiceUtils.logSuccess(adGrp.getContext(), network, type, catId, subcatId);
                }
            }
        }
    }

    /**
     * The mediator view the adapter drives: the callable attaches targeting on its own thread,
     * then sets the listener and calls loadAdRequest on the UI thread.
     */
    public static interface GmAdAdapter {

        View getAdView();

        /**
         * @param extras   network extras to attach to the ad request
         * @param location a location of the ad request
         */
        void attachMediationTargeting(List<NetworkExtras> extras, Location location);

        void setAdListener(AdListener adListener);

        void loadAdRequest();

    }

}
