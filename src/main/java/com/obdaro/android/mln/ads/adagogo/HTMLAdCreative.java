package com.obdaro.android.mln.ads.adagogo;

/**
 * An HTML page shown in an AdagogoWebView; its links are the ad's clicks.
 */
public class HTMLAdCreative extends PositionableAdCreative {
    private static final long serialVersionUID = 1L;

    private final String html;

    public HTMLAdCreative(int position, String html) {
        super(position);
        // May be null when the answer's html field is JSON null.
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
