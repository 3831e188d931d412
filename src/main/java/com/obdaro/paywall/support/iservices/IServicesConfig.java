package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.PaywallConfig;

/**
 * The paywall setting for the service "iservices".
 */
public class IServicesConfig extends PaywallConfig<ConfigData> {
}
