/*
 * The call tab: BaseCTAActivity logs a CALL click, then this shows the number with a button that
 * opens the dialer.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import android.content.Intent;
import android.net.Uri;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * The advertiser's phone number, and a button that dials it.
 */
public class CallCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.CALL;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        // ACTION_DIAL only fills in the dialer, and the user still places the call. For example,
        // the value 555-0100 gives tel:555-0100.
        showAction(ctaDef.getValue(), getString(R.string.call),
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ctaDef.getValue())));
    }
}
