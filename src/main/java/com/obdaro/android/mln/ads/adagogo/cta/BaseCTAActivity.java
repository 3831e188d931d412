package com.obdaro.android.mln.ads.adagogo.cta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.AdagogoMetricServiceUtils;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;

/**
 * One tab of LauncherActivity: shows the call-to-action of EXTRA_CTA_DATA for the ad of
 * EXTRA_AD_DATA, and logs a click of its type when the tab opens.
 */
public abstract class BaseCTAActivity extends Activity {
    /**
     * The keys are prefixed with the class name so they do not clash with other extras in the same
     * Intent.
     */
    public static final String EXTRA_AD_DATA = BaseCTAActivity.class.getName() + ":EXTRA_AD_DATA";
    public static final String EXTRA_CTA_DATA = BaseCTAActivity.class.getName() + ":EXTRA_CTA_DATA";

    protected abstract AdagogoCallToActionType getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad arrives as a deserialized copy. Changes made to it here do not reach the ad the
        // list holds.
        AdagogoAd ad = (AdagogoAd) getIntent().getSerializableExtra(EXTRA_AD_DATA);
        CallToActionDefinition ctaDef = (CallToActionDefinition) getIntent().getSerializableExtra(EXTRA_CTA_DATA);
        // Started without both extras, the tab closes before any click is logged.
        if (ad == null || ctaDef == null) {
            finish();
            return;
        }
        // Logged on every onCreate, so an activity recreated after a rotation logs another click.
        AdagogoMetricServiceUtils.logAdagogoClick(getApplicationContext(), ad, getType());
        onCreateCallToAction(ad, ctaDef);
    }

    /**
     * Shows the page at the definition's URL; its links open in the same view. A tab that acts
     * otherwise overrides this.
     */
    protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
        setContentView(R.layout.cta_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, a tapped link would be handed to another app instead of opening here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ctaDef.getValue());
    }

    /**
     * Shows the text and a button that starts the intent.
     */
    protected void showAction(CharSequence text, CharSequence buttonLabel, final Intent intent) {
        setContentView(R.layout.cta_action);
        ((TextView) findViewById(R.id.ctaText)).setText(text);
        Button button = (Button) findViewById(R.id.ctaButton);
        button.setText(buttonLabel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ActivityNotFoundException when no installed app handles the intent.
                startActivity(intent);
            }
        });
    }
}
