package com.obdaro.android.mln.ads.adagogo.cta;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * The advertiser's Twitter page.
 */
public class TwitterCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.TWITTER;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        showPage(ctaDef.getValue());
    }
}
