/*
 * Logs a YOUTUBE click, then loads the action's URL in the inherited web view.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

/**
 * The advertiser's YouTube page.
 */
public class YouTubeCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.YOUTUBE;
    }
}
