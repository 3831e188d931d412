/*
 * Stand-in for the legacy AdMob SDK's AdRequest (com.google.ads.AdRequest), an ad service that is
 * not rebuilt here: only the gender values that legacy mediation requests carry.
 */
package com.google.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public enum Gender {
		MALE, FEMALE
	}
}
