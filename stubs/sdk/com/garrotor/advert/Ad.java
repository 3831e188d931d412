/*
 * Stand-in for the Verve ad SDK's Ad (com.garrotor.advert.Ad), an ad service that is not rebuilt
 * here: the ad that a click callback names.
 */
package com.garrotor.advert;

public interface Ad {
}
