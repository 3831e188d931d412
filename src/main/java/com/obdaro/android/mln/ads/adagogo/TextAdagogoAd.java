package com.obdaro.android.mln.ads.adagogo;

import java.util.List;

/**
 * An ad whose creative is text, shown among the articles of a list.
 */
public class TextAdagogoAd extends AdagogoAd {
    private static final long serialVersionUID = 1L;

    private final TextAdCreative creative;

    public TextAdagogoAd(String id, String company, AdagogoAdType type, int displayMode,
            List<CallToActionDefinition> clickActions, TextAdCreative creative) {
        super(id, company, type, displayMode, clickActions);
        this.creative = creative;
    }

    /**
     * The narrower return type gives callers the TextAdCreative without a cast, as in
     * HTMLAdagogoAd.
     */
    @Override
    public TextAdCreative getCreative() {
        return creative;
    }
}
