package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;

/**
 * The paywall setting (100142), read with Gson, for example:
 * <pre>
 * {"enabled": true, "service": "mpp",
 *  "policy": {"meterPeriodInDays": 30, "meterArticleCount": 3},
 *  "data": {"url": "https://host/auth?site=x", "key": "...", "loginValidDurationDays": 30}}
 * </pre>
 * service is one of mpp, iservices, pressplus, townnews; data is that service's own settings.
 */
public class PaywallConfig<T> {
	/**
	 * Gson fills these fields by reflection; there are no setters.
	 */
	private boolean enabled;
	private String service;
	private MeterPolicy policy;
	/**
	 * Read the config with a TypeToken naming T, or Gson leaves data as a map instead of the
	 * service's class, such as FormSignInService.Data.
	 */
	private T data;

	public boolean isEnabled() {
		return enabled;
	}

	public String getService() {
		return service;
	}

	public MeterPolicy getPolicy() {
		return policy;
	}

	public T getData() {
		return data;
	}
}
