/*
 * Stand-in for the legacy AdMob SDK's MediationAdRequest (com.google.ads.mediation
 * .MediationAdRequest), an ad service that is not rebuilt here: the targeting that legacy
 * mediation hands to an adapter.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {

	Date getBirthday();

	AdRequest.Gender getGender();

	Set<String> getKeywords();
}
