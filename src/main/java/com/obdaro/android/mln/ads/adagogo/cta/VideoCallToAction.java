package com.obdaro.android.mln.ads.adagogo.cta;

import android.content.Intent;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * A button that plays the advertiser's video full screen in AdagogoMediaActivity.
 */
public class VideoCallToAction extends BaseCTAActivity {
    private static final String PLAYER = "com.obdaro.android.mln.ads.adagogo.cta.AdagogoMediaActivity";

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.VIDEO;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        // AdagogoMediaActivity and its EXTRA_DIRECT_URL are named by string until the player
        // compiles with the video classes.
        Intent play = new Intent().setClassName(this, PLAYER);
        play.putExtra(PLAYER + ":EXTRA_DIRECT_URL", ctaDef.getValue());
        showAction(ad.getCompany(), getString(R.string.cta_play), play);
    }
}
