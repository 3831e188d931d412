/*
 * Enumerates the call-to-action kinds with fixed integer codes; the codes skip 1 and 3, so
 * getValue() differs from ordinal().
 */
package com.obdaro.android.mln.ads.adagogo.cta;

public enum AdagogoCallToActionType {

    AD_CLICK(0),
    CALL(2),
    MAP(4),
    WEB(5),
    COUPON(6),
    EMAIL(7),
    VIDEO(8),
    APP_DOWNLOAD(9),

    YOUTUBE(10),
    FACEBOOK(11),
    TWITTER(12);

    private int value;

    private AdagogoCallToActionType(int value) {

        this.value = value;

    }

    public int getValue() {
        return this.value;
    }


}
