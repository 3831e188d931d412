package com.obdaro.android.mln.ads.adagogo.cta;

/**
 * The coupon, a page at the definition's URL.
 */
public class CouponCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        // Uses the base web view, so the value must be a page URL.
        return AdagogoCallToActionType.COUPON;
    }
}
