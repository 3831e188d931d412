/*
 * Stand-in for Google Mobile Ads' NetworkExtras (com.google.android.gms.ads.mediation
 * .NetworkExtras), an ad service that is not rebuilt here: the mark of the per-network extras
 * that a request carries.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
