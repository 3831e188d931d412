package com.obdaro.android.mln.ads.adagogo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The ads the server answered, in its order.
 */
public class AdagogoAdResponse {
    private final List<AdagogoAd> ads;

    public AdagogoAdResponse(List<AdagogoAd> ads) {
        // ImmutableList.copyOf rejects null elements. The copy can't be changed by callers or by
        // later changes to the given list.
        this.ads = ImmutableList.copyOf(ads);
    }

    public List<AdagogoAd> getAds() {
        return ads;
    }

    /**
     * No ads: the request failed or its answer could not be read. The request is not kept;
     * nothing reads it.
     */
    public static class ErrorAdResponse extends AdagogoAdResponse {
        public ErrorAdResponse(AdagogoAdRequest request) {
            super(ImmutableList.<AdagogoAd>of());
        }
    }
}
