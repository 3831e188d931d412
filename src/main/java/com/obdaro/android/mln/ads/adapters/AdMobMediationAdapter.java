/*
 * Wraps a Google Mobile Ads AdView for the mediation layer. The constructor fixes the ad unit id
 * and size. attachMediationTargeting builds the AdRequest that loadAdRequest sends later, so
 * targeting must be attached before loading.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.obdaro.android.tools.data.Preconditions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AdMobMediationAdapter implements GoogleMediationAdapter.GmAdAdapter {
    private final AdView mAdView;
    private AdRequest mAdRequest;

    public AdMobMediationAdapter(Activity activity, MediatorId id, AdSize adSize) {
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(id.getValue());
        mAdView.setAdSize(adSize);
    }

    @Override
    public void attachMediationTargeting(List<NetworkExtras> extras, Location location) {
        // Guava's copyOf throws NullPointerException if the list or any of its elements is null.
        // Iterating over the copy keeps later changes to the caller's list out of the request.
        ImmutableList<NetworkExtras> extraList = ImmutableList.copyOf(extras);
        final AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (NetworkExtras ne : extraList) {
            requestBuilder.addNetworkExtras(ne);
        }
        if (null != location) {
            requestBuilder.setLocation(location);
        }
        mAdRequest = requestBuilder.build();
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Throws unless called on the main thread.
        Preconditions.checkOnMainThread();
        mAdView.setAdListener(listener);
    }

    @Override
    public void loadAdRequest() {
        // Sends whichever request attachMediationTargeting built most recently.
        mAdView.loadAd(mAdRequest);
    }
}
