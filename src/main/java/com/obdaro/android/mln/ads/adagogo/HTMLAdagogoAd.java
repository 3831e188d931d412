/*
 * Pairs the shared AdagogoAd data with an HTML creative. AdagogoAdParser builds one when an ad has
 * an html field.
 */
package com.obdaro.android.mln.ads.adagogo;

import java.util.List;

/**
 * An ad whose creative is an HTML page.
 */
public class HTMLAdagogoAd extends AdagogoAd {
    private static final long serialVersionUID = 1L;

    private final HTMLAdCreative creative;

    public HTMLAdagogoAd(String id, String company, AdagogoAdType type, int displayMode,
            List<CallToActionDefinition> clickActions, HTMLAdCreative creative) {
        super(id, company, type, displayMode, clickActions);
        this.creative = creative;
    }

    /**
     * Narrows the return type, so callers get the HTML creative without a cast.
     */
    @Override
    public HTMLAdCreative getCreative() {
        return creative;
    }
}
