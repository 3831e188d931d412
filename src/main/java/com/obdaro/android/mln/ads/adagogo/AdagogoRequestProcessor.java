package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;

/**
 * Sends an ad request and reads its answer; never returns null.
 */
public interface AdagogoRequestProcessor {
    /**
     * AdagogoRequestCallable treats an ErrorAdResponse as a failed request.
     */
    AdagogoAdResponse request(Context context, AdagogoAdRequest request);
}
