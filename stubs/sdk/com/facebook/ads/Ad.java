/*
 * Stand-in for Facebook Audience Network's Ad (com.facebook.ads.Ad), an ad service that is not
 * rebuilt here: the ad that listener callbacks name.
 */
package com.facebook.ads;

public interface Ad {
}
