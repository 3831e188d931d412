/*
 * Logs a TWITTER click, then loads the action's URL in the inherited web view.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

/**
 * The advertiser's Twitter page.
 */
public class TwitterCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.TWITTER;
    }
}
