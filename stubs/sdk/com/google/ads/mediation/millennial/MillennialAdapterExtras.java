/*
 * Stand-in for the Millennial Media mediation adapter's extras (com.google.ads.mediation
 * .millennial.MillennialAdapterExtras), an ad service that is not rebuilt here: it keeps the
 * postal code so that a request can print it.
 */
package com.google.ads.mediation.millennial;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class MillennialAdapterExtras implements NetworkExtras {

	private String mPostalCode;

	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}

	@Override
	public String toString() {
		return "MillennialAdapterExtras{postalCode=" + mPostalCode + "}";
	}
}
