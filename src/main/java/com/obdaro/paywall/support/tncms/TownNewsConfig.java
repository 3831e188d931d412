package com.obdaro.paywall.support.tncms;

import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.internal.FormSignInService;

/**
 * The paywall setting for the service "townnews".
 */
public class TownNewsConfig extends PaywallConfig<FormSignInService.Data> {
}
