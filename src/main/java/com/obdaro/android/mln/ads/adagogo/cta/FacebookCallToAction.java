/*
 * Logs a FACEBOOK click, then loads the action's URL in the inherited web view.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

/**
 * The advertiser's Facebook page.
 */
public class FacebookCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.FACEBOOK;
    }
}
