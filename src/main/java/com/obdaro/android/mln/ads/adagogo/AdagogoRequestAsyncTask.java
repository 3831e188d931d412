/*
 * Runs the blocking AdagogoRequestCallable on AsyncTask's background thread, then hands the result
 * to the callback in onPostExecute, on the main thread.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.os.AsyncTask;

import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.google.common.base.Optional;

/**
 * Runs an AdagogoRequestCallable in the background and tells the callback on the main thread.
 */
public class AdagogoRequestAsyncTask extends AsyncTask<Void, Void, Optional<AdagogoAd>> {
    private final AdagogoRequestCallable mCallable;
    private final AdagogoRequestCallback mCallback;

    public AdagogoRequestAsyncTask(Context context, AdAdvisor advisor, AdagogoAdType type,
            AdagogoRequestCallback callback) {
        // No processor is passed, so the callable builds a DefaultAdagogoRequestProcessor.
        mCallable = new AdagogoRequestCallable(context, advisor, type, null);
        mCallback = callback;
    }

    @Override
    protected Optional<AdagogoAd> doInBackground(Void... params) {
        return mCallable.call();
    }

    @Override
    protected void onPostExecute(Optional<AdagogoAd> ad) {
        // The callable returns an empty Optional when the answer held no ads; that case goes to
        // onNoAdsReceived.
        if (ad.isPresent()) {
            mCallback.onAdsReceived(ad.get());
        } else {
            mCallback.onNoAdsReceived();
        }
    }
}
