package com.obdaro.paywall.support.tncms;

import com.obdaro.paywall.PaywallConfig;

/**
 * The paywall setting for the service "townnews".
 */
public class TownNewsConfig extends PaywallConfig<TownNewsConfig.Data> {

    /** The sign-in URL, and how many days a sign-in stays valid. */
    public static class Data {
        private String url;
        private int loginValidDurationDays;

        public String getUrl() {
            return url;
        }

        public int getLoginValidDurationDays() {
            return loginValidDurationDays;
        }
    }
}
