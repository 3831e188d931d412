/*
 * The video tab: it shows the company name and a button that starts AdagogoMediaActivity with the
 * action's value as its direct URL.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import android.content.Intent;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * A button that plays the advertiser's video full screen in AdagogoMediaActivity.
 */
public class VideoCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.VIDEO;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        // The player starts only when the button is tapped. BaseCTAActivity already logged the
        // VIDEO click when the tab opened.
        Intent play = new Intent(this, AdagogoMediaActivity.class);
        play.putExtra(AdagogoMediaActivity.EXTRA_DIRECT_URL, ctaDef.getValue());
        showAction(ad.getCompany(), getString(R.string.cta_play), play);
    }
}
