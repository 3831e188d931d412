package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.PaywallConfig;

/**
 * The paywall setting for the service "mpp".
 */
public class MPPConfig extends PaywallConfig<ConfigData> {
}
