/*
 * Stand-in for Google Mobile Ads' MediationAdRequest (com.google.android.gms.ads.mediation
 * .MediationAdRequest), an ad service that is not rebuilt here: the targeting that mediation hands
 * to a custom event.
 */
package com.google.android.gms.ads.mediation;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {

	Date getBirthday();

	/** 0 unknown, 1 male, 2 female. */
	int getGender();

	Set<String> getKeywords();
}
