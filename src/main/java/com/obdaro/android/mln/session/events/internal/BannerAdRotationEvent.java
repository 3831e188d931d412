/*
 * Records one banner ad rotation attempt: when it happened, which network served it and whether it
 * succeeded. Only the network name has a getter, and toString reports all three values for
 * logging.
 */
package com.obdaro.android.mln.session.events.internal;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.google.common.base.MoreObjects;

public class BannerAdRotationEvent extends BaseEvent {
    private boolean mSuccess;
    private String mName;

    public BannerAdRotationEvent(long timestamp, String name, boolean success) {
        super(timestamp);
        mSuccess = success;
        mName = name;
    }

    /**
     * Returns the name exactly as it was given, which may be null.
     */
    public String getBannerNetworkName() {
        return mName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("network", mName).add("success", mSuccess).add("timestamp", mTimestamp).toString();
    }
}
