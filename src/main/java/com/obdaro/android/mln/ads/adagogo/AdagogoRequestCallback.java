package com.obdaro.android.mln.ads.adagogo;

/**
 * Told on the main thread how an AdagogoRequestAsyncTask ended.
 */
public interface AdagogoRequestCallback {
    /**
     * The first ad of the answer, never null.
     */
    void onAdsReceived(AdagogoAd ad);

    void onNoAdsReceived();
}
