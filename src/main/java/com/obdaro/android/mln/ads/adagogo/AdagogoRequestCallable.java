/*
 * Builds one AdagogoAdRequest from the advisor's parameters and location and sends it through the
 * processor on the calling thread. It returns the first ad of the answer, or absent.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Asks for one ad of a type for the advisor's category, subcategory and location, through the
 * given processor or, when it is null, a DefaultAdagogoRequestProcessor. Blocks on the network.
 */
public class AdagogoRequestCallable implements Callable<Optional<AdagogoAd>> {
    private static final String TAG = AdagogoRequestCallable.class.getSimpleName();

    private final Context mContext;
    private final AdAdvisor mAdvisor;
    private final AdagogoAdType mType;
    private final AdagogoRequestProcessor mProcessor;

    public AdagogoRequestCallable(Context context, AdAdvisor advisor, AdagogoAdType type,
            AdagogoRequestProcessor processor) {
        // Keeps the application context, so the callable does not hold on to a passed activity.
        mContext = context.getApplicationContext();
        mAdvisor = advisor;
        mType = type;
        mProcessor = processor != null ? processor : new DefaultAdagogoRequestProcessor();
    }

    @Override
    public Optional<AdagogoAd> call() {
        Map<String, String> params = mAdvisor.getAdRequestParams();
        // A missing catId falls back to "-1", and the subcategory comes from the feedId key with
        // the same fallback. For example, params {catId: "7"} give category "7" and subcategory
        // "-1".
        String catId = MoreObjects.firstNonNull(params.get("catId"), "-1");
        String subcatId = MoreObjects.firstNonNull(params.get("feedId"), "-1");
        AdagogoAdRequest request = new AdagogoAdRequest(mType, catId, subcatId,
                mAdvisor.getAdRequestLocation(), 1);
        AdagogoAdResponse response = mProcessor.request(mContext, request);
        // An error response is only logged; it holds no ads, so the result below is absent.
        if (response instanceof AdagogoAdResponse.ErrorAdResponse) {
            Log.d(TAG, "Ad request failed for type " + mType);
        }
        // Iterables.getFirst gives null for an empty list, and fromNullable turns that into
        // absent. Any ads after the first are dropped.
        return Optional.fromNullable(Iterables.getFirst(response.getAds(), null));
    }
}
