package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.internal.FormSignInService;

/**
 * The paywall setting for the service "pressplus".
 */
public class PressPlusConfig extends PaywallConfig<FormSignInService.Data> {
}
