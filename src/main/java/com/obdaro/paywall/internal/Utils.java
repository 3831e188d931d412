package com.obdaro.paywall.internal;

import com.google.gson.Gson;

public final class Utils {
	/**
	 * Gson instances are thread-safe, so one is shared by all callers.
	 */
	private static final Gson GSON = new Gson();

	private Utils() {
	}

	/** The Gson the paywall reads and writes its meter and users with. */
	public static Gson gson() {
		return GSON;
	}
}
