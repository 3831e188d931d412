package com.obdaro.paywall.support.mpp;

/**
 * MPP's settings: the sign-in URL (with its query already begun), the site's shared key, and how
 * many days a sign-in stays valid.
 */
public class ConfigData {
    private String url;
    private String key;
    private int loginValidDurationDays;

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public int getLoginValidDurationDays() {
        return loginValidDurationDays;
    }
}
