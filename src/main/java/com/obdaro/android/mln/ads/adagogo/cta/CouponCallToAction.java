package com.obdaro.android.mln.ads.adagogo.cta;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * The coupon, a page at the definition's URL.
 */
public class CouponCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.COUPON;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        showPage(ctaDef.getValue());
    }
}
