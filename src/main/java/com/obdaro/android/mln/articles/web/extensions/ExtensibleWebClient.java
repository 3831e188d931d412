package com.obdaro.android.mln.articles.web.extensions;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A web view client whose extensions handle the URLs that leave the page: each URL is offered to
 * them in the order they were added, and the first that takes it handles it.
 */
public class ExtensibleWebClient extends WebViewClient {

    public interface Extension {
        /**
         * Whether this extension took the URL.
         */
        boolean handleUrl(WebView view, String url);
    }

    private final List<Extension> mExtensions = new ArrayList<>();

    public ExtensibleWebClient addExtension(Extension extension) {
        mExtensions.add(extension);
        return this;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The first extension that takes the URL ends the search. When none takes it, false lets
        // the web view load the URL itself.
        for (Extension extension : mExtensions) {
            if (extension.handleUrl(view, url)) {
                return true;
            }
        }
        return false;
    }
}
