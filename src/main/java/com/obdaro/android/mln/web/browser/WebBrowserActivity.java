package com.obdaro.android.mln.web.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdaro.android.mln.session.MLNSession;

/**
 * The in-app browser: shows the page of the intent's data URI, which the session records as viewed,
 * and keeps the links followed from it in the same view.
 */
public class WebBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, a followed link would be handed to another app. With one, it
        // loads in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // Without a data URI the view stays blank and no page view is recorded.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
            MLNSession session = MLNSession.getExistingInstance(this);
            // Only the first page is recorded. Links followed from it are not.
            session.recordEvent(session.getEventFactory().createWebPageViewedEvent(getIntent().getDataString()));
        }
    }
}
