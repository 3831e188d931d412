/*
 * Stand-in for Google Mobile Ads' CustomEventExtras (com.google.android.gms.ads.mediation
 * .customevent.CustomEventExtras), an ad service that is not rebuilt here: it keeps the extras of
 * each custom event label so that a request can print them and mediation can hand them on.
 */
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomEventExtras implements NetworkExtras {

	private final Map<String, Object> mExtras = new LinkedHashMap<String, Object>();

	public void setExtra(String label, Object extra) {
		mExtras.put(label, extra);
	}

	public Object getExtra(String label) {
		return mExtras.get(label);
	}

	@Override
	public String toString() {
		return "CustomEventExtras" + mExtras;
	}
}
