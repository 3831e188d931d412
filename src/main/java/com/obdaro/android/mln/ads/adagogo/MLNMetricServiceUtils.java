/*
 * Builds and sends ad metric reports over HTTP. logSuccess and logFailure each pick a status and
 * call logAdMetric, which queues a task on the application's shared executor. That task builds the
 * URL: getMLNAdMetricUrl starts from getBaseMetricUrl, which adds app, phone, location and run
 * data, and then fills the network, timestamp and status tokens. The task then fills the ad type
 * and category tokens and passes the URL to sendMLNAdMetric. No network work happens on the
 * caller's thread, and the context's application object must be a MobileLocalNews for anything to
 * be sent.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.application.AppDataUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.tools.data.NetworkUtils;
import com.obdaro.utils.url.ModifiableURL;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;

public class MLNMetricServiceUtils
{
    private static final String SALT = "YOUR_AD_NETWORK_REQUEST_SALT";

    public MLNMetricServiceUtils()
    {

    }

    /**
     * Each constant carries the lowercase text written into the _STATUS_ token of the metric URL,
     * e.g. STATUS_FAILED gives "failed".
     */
    public enum AdMetricStatus
    {
        STATUS_REQUESTED("requested"),
        STATUS_SUCCESS("success"),
        STATUS_CLICKED("clicked"),
        STATUS_FAILED("failed"),
        STATUS_ERROR("error");

        private String value;

        AdMetricStatus(String value)
        {
            this.value = value;
        }

        public String getValue() { return this.value; }
    }


    /**
     * Parses baseUrl and then adds app and phone data, location data and run data, in that order,
     * as parameters. A MalformedURLException from parsing goes to the caller.
     */
    static ModifiableURL getBaseMetricUrl(Context context, String baseUrl)
            throws MalformedURLException {
        ModifiableURL url = ModifiableURL.parse(baseUrl);
        AppDataUtils.applyAppAndPhoneData(context, url, true);
        AppDataUtils.applyLocationData(url);
        AppDataUtils.applyRunData(url, context);
        return url;
    }

    /**
     * Fills the tokens _AD_NETWORK_ID_, _TIMESTAMP_ and _STATUS_ in the configured endpoint. Only
     * the first match of each token is replaced, so a template that repeats a token keeps the
     * later copies.
     */
    static ModifiableURL getMLNAdMetricUrl(final Context context,
            final AdNetworkType type, AdMetricStatus status)
            throws MalformedURLException
    {
        // The endpoint is read from shared preferences under AD_METRICS_WEBSERVICE_URL and falls
        // back to the built-in metrics URL when unset.
        String baseMLNMetricUrl = MobileLocalNews.getSharedPreferences(context)
                .getString(AppSettings.AD_METRICS_WEBSERVICE_URL,
                        "http://admetrics.news-app.example/ad_metrics.php");
        ModifiableURL url = getBaseMetricUrl(context, baseMLNMetricUrl);
        MLNSession session = MLNSession.getExistingInstance(context);
        session.getSessionId();

        String adNetworkId = type.getValue();

        // The time is written as epoch milliseconds in decimal text, so each report carries the
        // moment its URL was built on the worker thread, not the moment the caller asked for it.
        long timestamp = System.currentTimeMillis();
        url.replaceFirstMatchingValue("_AD_NETWORK_ID_", adNetworkId);
        url.replaceFirstMatchingValue("_TIMESTAMP_", Long.toString(timestamp));
        url.replaceFirstMatchingValue("_STATUS_", status.getValue());


        return url;
    }

    private static void logAdMetric(final Context context,
            final AdNetworkType adNetwork,
            final AdMetricStatus status,
            final AdagogoAdType type,
            final String categoryId,
            final String subcategoryId) {

        // The URL is built inside the task, so preference reads and session lookup happen on the
        // executor thread and not on the caller's thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    ModifiableURL url = getMLNAdMetricUrl(context, adNetwork, status);
                    if ( url != null ) {
                        url.replaceFirstMatchingValue("_AD_TYPE_ID_",   type.getId());
                        url.replaceFirstMatchingValue("_CATEGORY_ID_",  categoryId);
                        url.replaceFirstMatchingValue("_SUBCATEGORY_ID_", subcategoryId);
                        sendMLNAdMetric(url);
                    }
                } catch ( MalformedURLException e ) {
                    e.printStackTrace();
                    Log.d("MLNAdMetrics", "FAILED to send: Ad Metric");
                }
            }
        };

        // The cast throws ClassCastException if the application object is not a MobileLocalNews.
        // If the shared executor is null, the task is never run and the metric is silently lost.
        ExecutorService execServ =
                ((MobileLocalNews) context.getApplicationContext()).getSharedExecutor();
        if ( execServ != null ) {
            execServ.submit(r);
        }
    }

    /**
     * Returns at once; the failure report is sent later on the shared executor.
     */
    public static void logFailure(final Context context,
            final AdNetworkType adNetwork,
            final AdagogoAdType type,
            final String categoryId,
            final String subcategoryId) {
        logAdMetric(context, adNetwork, AdMetricStatus.STATUS_FAILED, type, categoryId, subcategoryId);
    }

    /**
     * Returns at once; the success report is sent later on the shared executor.
     */
    public static void logSuccess(final Context context,
            final AdNetworkType adNetwork,
            final AdagogoAdType type,
            final String categoryId,
            final String subcategoryId) {
        logAdMetric(context, adNetwork, AdMetricStatus.STATUS_SUCCESS, type, categoryId, subcategoryId);
    }

    /**
     * Any Throwable, including runtime errors, is swallowed here. The finally block still runs
     * after the early return, so the connection is closed on every path.
     */
    static void sendMLNAdMetric(ModifiableURL url)
    {
        HttpURLConnection urlConnection = null;
        try {

            urlConnection = NetworkUtils.getHttpConnection(url);
            // The response code is read only to make the request complete; its value is discarded.
            urlConnection.getResponseCode();
        } catch ( Throwable e ) {
            // metrics are best-effort; failures are ignored
            return;
        } finally {
            NetworkUtils.closeHttpConnectionQuietly(urlConnection);
        }
    }
}
