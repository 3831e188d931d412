package com.obdaro.android.mln.ads;

/**
 * Which ads the app fills, as the fill setting (AppSettings.AD_FILL_OPTION) stores it: the
 * in-house Adagogo ads, the mediated backfill networks, both, or none. DFP_ONLY is chosen by its
 * own setting and shows DFP banners alone.
 */
public enum AdNetworkFillOption {
    /**
     * The string is what the fill setting stores; the flags tell whether the in-house and the
     * backfill ads are shown.
     */
    NONE("0", false, false),
    ADAGOGO_ONLY("1", true, false),
    BACKFILL_ONLY("2", false, true),
    ADAGOGO_AND_BACKFILL("3", true, true),
    DFP_ONLY("4", false, false);

    private final String value;
    private final boolean adagogo;
    private final boolean backfill;

    AdNetworkFillOption(String value, boolean adagogo, boolean backfill) {
        this.value = value;
        this.adagogo = adagogo;
        this.backfill = backfill;
    }

    /**
     * The option stored as the value, or null when none is.
     */
    public static AdNetworkFillOption instance(String value) {
        // Unknown values, and null, give null; e.g. "3" gives ADAGOGO_AND_BACKFILL.
        for (AdNetworkFillOption option : values()) {
            if (option.value.equals(value)) {
                return option;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    /** The in-house ad box on the front page. */
    public boolean enableFrontpageBoxAds() {
        return adagogo;
    }

    /** Ads between the articles of a list: Adagogo first, then InMobi. */
    public boolean enableArticleListAds() {
        return adagogo;
    }

    /** The in-house banner in the screens' banner rotation. */
    public boolean enableAdagogoBanners() {
        return adagogo;
    }

    /** The mediated banner in the screens' banner rotation: AdMob, or DFP alone with DFP_ONLY. */
    public boolean enableMediatedBanners() {
        // DFP_ONLY has no backfill flag but still shows the mediated banner.
        return backfill || this == DFP_ONLY;
    }

    /** The MLN ad metric for each mediated backfill impression. */
    public boolean enableBackfillMetrics() {
        // False for DFP_ONLY, so its DFP banners send no backfill metric.
        return backfill;
    }
}
