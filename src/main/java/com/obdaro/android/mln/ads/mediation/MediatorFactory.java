/*
 * Creates the banner mediator that GoogleMediationAdapter drives, choosing the implementation from
 * the stored ad fill option: DFP_ONLY gives a DfpMediationAdapter and every other option an
 * AdMobMediationAdapter, each built from the activity, unit id and size.
 */
package com.obdaro.android.mln.ads.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adapters.AdMobMediationAdapter;
import com.obdaro.android.mln.ads.adapters.DfpMediationAdapter;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class MediatorFactory {

    /**
     * Logging tag
     */
    public static final String TAG = MediatorFactory.class.getSimpleName();

    /**
     * Builds an AdView bound to the id's unit value and the given size.
     */
    private static ViewGroup getAdMobMediator(Activity activity, MediatorId id, AdSize size) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(id.getValue());
        adView.setAdSize(size);
        return adView;
    }

    /**
     * Builds a PublisherAdView that takes the given size as its only ad size.
     */
    private static PublisherAdView getDFPMediator(Activity activity, MediatorId id, AdSize size) {
        PublisherAdView adView = new PublisherAdView(activity);
        adView.setAdUnitId(id.getValue());
        adView.setAdSizes(size);
        return adView;
    }

    public static GoogleMediationAdapter.GmAdAdapter getMediatorForId(Activity activity, MediatorId id, AdSize size) {
        // Read again here rather than passed in, so the view type matches the option initialize
        // used to pick the ad id as long as the setting does not change in between.
        AdNetworkFillOption fillOption = AppSettings.getAdOption(activity);
        GoogleMediationAdapter.GmAdAdapter result;
        if (AdNetworkFillOption.DFP_ONLY.equals(fillOption)) {
            Log.d(TAG, "Creating mediation adapter for DFP");
            result = new DfpMediationAdapter(activity, id, size);
        } else {
            Log.d(TAG, "Creating mediation adapter for AdMob");
            result = new AdMobMediationAdapter(activity, id, size);
        }
        return result;
    }

}
