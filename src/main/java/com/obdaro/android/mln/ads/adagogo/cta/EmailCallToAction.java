/*
 * The email tab: after BaseCTAActivity logs an EMAIL click, it shows the address and a button that
 * opens a mail app addressed to it.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import android.content.Intent;
import android.net.Uri;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * The advertiser's email address, and a button that starts a mail to it.
 */
public class EmailCallToAction extends BaseCTAActivity {

    @Override
    protected AdagogoCallToActionType getType() {
        return AdagogoCallToActionType.EMAIL;
    }

    @Override
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        // ACTION_SENDTO with a mailto: URI reaches only apps that handle mailto, and the value
        // becomes the recipient.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ctaDef.getValue()));
        // The subject is filled in with the advertiser's company name.
        mail.putExtra(Intent.EXTRA_SUBJECT, ad.getCompany());
        showAction(ctaDef.getValue(), getString(R.string.email), mail);
    }
}
