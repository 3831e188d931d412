package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-house ad: its id, the advertiser, the place it is made for, its creative, and what a click
 * does. In NO_CTA_MODE a click opens the URL the creative's link names, in WEB_CTA_ONLY_MODE the
 * first click action's URL; any other mode shows one tab per click action.
 */
public abstract class AdagogoAd implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NO_CTA_MODE = 0;
    public static final int WEB_CTA_ONLY_MODE = 1;

    private final String id;
    private final String company;
    private final AdagogoAdType type;
    private final int displayMode;
    private final ArrayList<CallToActionDefinition> clickActions;
    /**
     * Not final and part of the serialized form, so an ad rebuilt from an Intent extra keeps the
     * flag it had when it was put in.
     */
    private boolean impressionSent = false;

    protected AdagogoAd(String id, String company, AdagogoAdType type, int displayMode,
            List<CallToActionDefinition> clickActions) {
        this.id = id;
        this.company = company;
        this.type = type;
        this.displayMode = displayMode;
        // Copied, so later changes to the caller's list do not reach the ad. The ArrayList type
        // keeps the field serializable.
        this.clickActions = new ArrayList<CallToActionDefinition>(clickActions);
    }

    public abstract PositionableAdCreative getCreative();

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public AdagogoAdType getType() {
        return type;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public List<CallToActionDefinition> getClickActions() {
        // Returns the ad's own list; changes made through it change the ad.
        return clickActions;
    }

    public boolean hasImpressionBeenSent() {
        return impressionSent;
    }

    public void setImpressionSent(boolean sent) {
        impressionSent = sent;
    }

    /**
     * The ad was seen: logs its impression and marks it sent.
     */
    public void shown(Context context) {
        // Nothing here checks hasImpressionBeenSent. A caller that wants one impression per ad
        // checks it before calling.
        AdagogoMetricServiceUtils.logAdagogoImpression(context, this);
        setImpressionSent(true);
    }

    /**
     * Opens LauncherActivity for this ad; url is the link that was tapped in the creative.
     */
    public Intent getClickIntent(Context context, String url) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // The whole ad, with its creative and actions, travels as a Serializable extra.
        intent.putExtra(LauncherActivity.EXTRA_AD_DATA, this);
        intent.putExtra(LauncherActivity.EXTRA_LAUNCHED_BY_URL, url);
        return intent;
    }
}
