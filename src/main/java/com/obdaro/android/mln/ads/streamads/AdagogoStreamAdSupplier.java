/*
 * Supplies feed stream items by submitting a FEED ad request callable to a shared executor and
 * blocking until it completes. Only an ad whose creative is a TextAdCreative is wrapped in a
 * container item with the context. Any other creative, a failed request, or a collected context or
 * advisor gives absent.
 */
package com.obdaro.android.mln.ads.streamads;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.AdagogoRequestCallable;
import com.obdaro.android.mln.ads.adagogo.PositionableAdCreative;
import com.obdaro.android.mln.ads.adagogo.TextAdCreative;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.categoryviewer.articlestream.items.AdagogoStreamItemContainer;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AdagogoStreamAdSupplier implements AdSupplier {
    private static final String TAG = AdagogoStreamAdSupplier.class.getSimpleName();
    /**
     * Static, so each constructor call replaces the executor for every instance, and get() uses
     * whichever was set last.
     */
    private static ExecutorService executorService;
    /**
     * Held weakly so the supplier does not keep the context or advisor alive; get() returns absent
     * once either has been collected.
     */
    private WeakReference<Context> wContext = new WeakReference<Context>(null);
    private WeakReference<AdAdvisor> wAdvisor = new WeakReference<AdAdvisor>(null);

    public AdagogoStreamAdSupplier(Context context, AdAdvisor advisor, ExecutorService executorService) {
        wContext = new WeakReference<Context>(context);
        wAdvisor = new WeakReference<AdAdvisor>(advisor);
        AdagogoStreamAdSupplier.executorService = executorService;
    }

    /**
     * Requests a feed ad from Adagogo and wraps a text creative in a stream item.
     *
     * @return an AdagogoStreamItemContainer if a text creative was received, or Optional.absent() otherwise.
     */
    @Override
    public Optional<StreamItem> get() {
        Optional<StreamItem> result = Optional.absent();
        Context context = wContext.get();
        AdAdvisor advisor = wAdvisor.get();
        if (context != null && advisor != null) {
            AdagogoRequestCallable callable = new AdagogoRequestCallable(context, advisor, AdagogoAdType.FEED, null);
            // Runs the request on the shared executor while this thread waits for it below.
            Future<Optional<AdagogoAd>> adagogoAdFuture = executorService.submit(callable);
            Optional<AdagogoAd> adagogoAd = null;
            try {
                // Blocks the caller until the request finishes, with no timeout. Any exception is
                // logged and treated as no ad; an interruption stays set for the caller.
                adagogoAd = adagogoAdFuture.get();
            } catch (Exception e) {
                Log.d(TAG, "Exception with Adagogo request", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
            // adagogoAd stays null when the future threw, which is handled the same way as an
            // absent ad.
            if (adagogoAd != null && adagogoAd.isPresent()) {
                PositionableAdCreative creative = adagogoAd.get().getCreative();
                if (creative instanceof TextAdCreative) {
                    // Only text creatives become stream items; other creative types give absent.
                    result = Optional.of(new AdagogoStreamItemContainer(context, adagogoAd.get()));
                }
            }
        }
        return result;
    }
}
