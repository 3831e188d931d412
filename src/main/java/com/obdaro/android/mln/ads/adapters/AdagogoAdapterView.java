/*
 * Frame that shows one HTML Adagogo banner in a centred 320×50 dp AdagogoWebView. setAd checks and
 * stores the ad. loadAd posts the creative to the web view on the handler's thread. Clicks that
 * the web view reports through shouldOpen start the ad's click intent.
 */
package com.obdaro.android.mln.ads.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.HTMLAdagogoAd;
import com.obdaro.android.mln.ads.adagogo.web.AdagogoWebView;
import com.google.common.base.Preconditions;

public class AdagogoAdapterView extends FrameLayout
        implements AdagogoWebView.AdagogoInteractionListener {

    private static final int HEIGHT_DP = 50;
    private static final int WIDTH_DP = 320;

    private static final String TAG = "AdagogoFrm";

    private AdagogoWebView adagogoView = null;
    /**
     * new Handler() binds to the looper of the thread running initialize, so the view must be
     * built on a looper thread, normally the main thread. loadAd can then be called from any
     * thread.
     */
    private Handler uiHandler = null;
    private HTMLAdagogoAd currentAd = null;


    public AdagogoAdapterView(Context context) {
        super(context);
        initialize(context);
    }

    public AdagogoAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }

    public AdagogoAdapterView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize( Context context ) {
        uiHandler = new Handler();
        adagogoView = new AdagogoWebView(context, this);

        // Converts dp to pixels, and the cast truncates. At density 2.0 the size is 640×100 px; at
        // 1.33 it is 425×66, since 425.6 and 66.5 are cut down.
        int height =  (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
        int width  =  (int) (WIDTH_DP * getResources().getDisplayMetrics().density);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;

        addView( adagogoView, params );
    }

    public void loadAd(){
        // setAd must have stored an ad first; otherwise this throws NullPointerException.
        Preconditions.checkNotNull(currentAd, "Current ad is null. Must call setAd before calling displayAd");

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // currentAd is read when the task runs, not when it is posted, so a setAd in
                // between changes which creative loads.
                adagogoView.loadCreative(currentAd.getCreative());
            }
        });
    }

    public void setAd(AdagogoAd ad) {
        Preconditions.checkNotNull(ad);
        // Only the three banner types pass; any other type throws IllegalArgumentException before
        // the class check runs.
        Preconditions.checkArgument(AdagogoAdType.BANNER.equals(ad.getType())
                || AdagogoAdType.RETINA_BANNER.equals(ad.getType())
                || AdagogoAdType.MOBILE_FRONT_BANNER.equals(ad.getType()),
                "AdagogoBannerView does not support ad type: " + ad.getType());

        Preconditions.checkArgument(ad instanceof HTMLAdagogoAd, "Cannot display non-HTML ad with AdagogoBannerView");
        currentAd = (HTMLAdagogoAd) ad;

    }

    @Override
    public void shouldOpen(String url) {
        Log.d(TAG,"shouldOpen:"+url);
        // Clicks that arrive before any ad has been set are ignored.
        if ( currentAd != null ) {
            Context context = getContext();
            Intent intent = currentAd.getClickIntent(context, url);
            context.startActivity(intent);
        }
    }

}
