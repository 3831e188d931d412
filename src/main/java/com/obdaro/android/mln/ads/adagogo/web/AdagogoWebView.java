package com.obdaro.android.mln.ads.adagogo.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdaro.android.mln.ads.adagogo.HTMLAdCreative;

/**
 * Shows an ad's HTML creative. A tapped link is not followed: its URL goes to the interaction
 * listener, which opens the ad.
 */
public class AdagogoWebView extends WebView {

    private AdagogoInteractionListener mListener;

    public AdagogoWebView(Context context) {
        // With no listener, taps on links are swallowed and nothing opens.
        this(context, null);
    }

    public AdagogoWebView(Context context, AdagogoInteractionListener listener) {
        super(context);
        mListener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mListener != null) {
                    mListener.shouldOpen(url);
                }
                // Always true, so the view never leaves the creative, even when no listener is
                // set.
                return true;
            }
        });
    }

    /**
     * null is accepted; links then stay blocked and go nowhere.
     */
    public void setInteractionListener(AdagogoInteractionListener listener) {
        mListener = listener;
    }

    public void loadCreative(HTMLAdCreative creative) {
        // The page comes from the string itself; nothing is fetched for it but what its markup
        // links.
        loadDataWithBaseURL(null, creative.getHtml(), "text/html", "UTF-8", null);
    }

    /**
     * Told when the ad's creative asks to open a URL.
     */
    public interface AdagogoInteractionListener {
        void shouldOpen(String url);
    }
}
