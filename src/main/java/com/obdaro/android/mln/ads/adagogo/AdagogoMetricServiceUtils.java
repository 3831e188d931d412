package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.ads.adagogo.cta.AdagogoCallToActionType;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.utils.url.ModifiableURL;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;

/**
 * Sends an Adagogo ad's impressions and clicks to the impression service (setting 100063) and
 * the click service (setting 100115). Their URL templates get the app, run and location data,
 * then the ad's id for _AD_ID_, its type's id for _AD_TYPE_ID_, a click's action type for
 * _CTA_TYPE_ID_ and the time for _TIMESTAMP_. Sent on the application's shared executor.
 */
public class AdagogoMetricServiceUtils {
    private static final String TAG = AdagogoMetricServiceUtils.class.getSimpleName();

    private AdagogoMetricServiceUtils() {
    }

    public static void logAdagogoImpression(Context context, AdagogoAd ad) {
        logAdagogoMetric(context, AppSettings.MLN_AD_IMPRESSION_SERVICE, ad, null);
    }

    public static void logAdagogoClick(Context context, AdagogoAd ad, AdagogoCallToActionType type) {
        logAdagogoMetric(context, AppSettings.MLN_AD_CLICK_SERVICE, ad, type);
    }

    private static void logAdagogoMetric(final Context context, final String serviceKey,
            final AdagogoAd ad, final AdagogoCallToActionType type) {
        // Read on the calling thread before the task is queued. It is null when the setting is
        // absent.
        final String baseUrl = MobileLocalNews.getSharedPreferences(context).getString(serviceKey, null);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    ModifiableURL url = MLNMetricServiceUtils.getBaseMetricUrl(context, baseUrl);
                    url.replaceFirstMatchingValue("_AD_ID_", ad.getId());
                    // An ad whose type the parser did not know has no type id. Its placeholder is
                    // left as it is.
                    if (ad.getType() != null) {
                        url.replaceFirstMatchingValue("_AD_TYPE_ID_", ad.getType().getId());
                    }
                    // Impressions pass a null type, so only clicks fill _CTA_TYPE_ID_.
                    if (type != null) {
                        url.replaceFirstMatchingValue("_CTA_TYPE_ID_", Integer.toString(type.getValue()));
                    }
                    // Milliseconds since the epoch, taken when the task runs on the executor
                    // rather than when the ad was seen.
                    url.replaceFirstMatchingValue("_TIMESTAMP_", Long.toString(System.currentTimeMillis()));
                    MLNMetricServiceUtils.sendMLNAdMetric(url);
                } catch (MalformedURLException e) {
                    Log.d(TAG, "No Adagogo metric service under " + serviceKey);
                }
            }
        };
        // The application context must be MobileLocalNews, or this cast throws.
        ExecutorService execServ =
                ((MobileLocalNews) context.getApplicationContext()).getSharedExecutor();
        // The Future is not kept. Any other exception from run stays in it and is never reported.
        execServ.submit(r);
    }
}
