/*
 * Wraps a PublisherAdView as a GmAdAdapter, fixing its ad unit id and size at construction.
 * attachMediationTargeting builds a request from network extras and an optional location.
 * loadAdRequest sends that stored request, so targeting must be attached first, because the stored
 * request stays null until then. getAdView and setAdListener give the caller the view and a way to
 * listen to it.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.obdaro.android.tools.data.Preconditions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class DfpMediationAdapter implements GoogleMediationAdapter.GmAdAdapter {

	private final PublisherAdView mAdView;
	private PublisherAdRequest mAdRequest;

	public DfpMediationAdapter(Activity activity, MediatorId id, AdSize size) {
		mAdView = new PublisherAdView(activity);
		mAdView.setAdUnitId(id.getValue());
		mAdView.setAdSizes(size);
	}

	@Override
	public void attachMediationTargeting(List<NetworkExtras> extras, Location location)
	{
		// The extras are copied first, so later changes to the caller's list do not reach the
		// request. Each call replaces any earlier request.
		ImmutableList<NetworkExtras> extrasList = ImmutableList.copyOf(extras);
		final PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
		for (NetworkExtras ne : extrasList) {
			requestBuilder.addNetworkExtras(ne);
		}

		if (location != null) {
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
		Preconditions.checkOnMainThread();
		mAdView.setAdListener(listener);
	}

	@Override
	public void loadAdRequest() {
		mAdView.loadAd(mAdRequest);
	}

}
