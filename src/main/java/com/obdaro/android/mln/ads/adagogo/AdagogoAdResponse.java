package com.obdaro.android.mln.ads.adagogo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The ads the server answered, in its order.
 */
public class AdagogoAdResponse {
    private final List<AdagogoAd> ads;

    public AdagogoAdResponse(List<AdagogoAd> ads) {
        this.ads = ImmutableList.copyOf(ads);
    }

    public List<AdagogoAd> getAds() {
        return ads;
    }

    /**
     * No ads: the request failed or its answer could not be read.
     */
    public static class ErrorAdResponse extends AdagogoAdResponse {
        private final AdagogoAdRequest request;

        public ErrorAdResponse(AdagogoAdRequest request) {
            super(ImmutableList.<AdagogoAd>of());
            this.request = request;
        }

        public AdagogoAdRequest getRequest() {
            return request;
        }
    }
}
