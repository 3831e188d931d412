package com.obdaro.android.mln.session;

/**
 * Counts of the ads shown in a session.
 */
public interface AdMetricCounter {

    /**
     * Banner ad rotations counted so far in the session.
     */
    int getBannerAdRotations();
}
