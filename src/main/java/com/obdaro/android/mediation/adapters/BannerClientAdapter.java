package com.obdaro.android.mediation.adapters;

import android.view.View;

/**
 * An ad network that fills a rotating banner: after a filled request getAdView shows the ad for
 * getDisplayInterval seconds, and onImpression records that it was seen.
 */
public interface BannerClientAdapter extends BaseClientAdapter {

    View getAdView();

    /**
     * In seconds.
     */
    int getDisplayInterval();

    void onImpression();
}
