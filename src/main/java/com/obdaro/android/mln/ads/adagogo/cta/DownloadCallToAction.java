/*
 * The download tab: after BaseCTAActivity logs an APP_DOWNLOAD click, it shows the company name
 * and a button that opens the action's value through LauncherActivity.getWebIntent.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.LauncherActivity;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * A button that opens the store link of the advertiser's app.
 */
public class DownloadCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.APP_DOWNLOAD;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        // The text shows the company name, not the link; the link is used only by the button's
        // intent.
        showAction(ad.getCompany(), getString(R.string.download),
                LauncherActivity.getWebIntent(this, ctaDef.getValue()));
    }
}
