/*
 * Logs a WEB click, then loads the action's URL in the inherited web view.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

/**
 * The advertiser's website.
 */
public class WebsiteCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.WEB;
    }
}
