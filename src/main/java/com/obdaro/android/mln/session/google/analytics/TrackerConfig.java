package com.obdaro.android.mln.session.google.analytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tracker of a Google Analytics setting: its id and the percentage of hits it samples.
 */
public class TrackerConfig {
    @Expose
    @SerializedName("tracker_id")
    private String trackerId;
    /**
     * Stays 100, every hit, when the JSON leaves sampling_rate out, since Gson keeps the initial
     * value.
     */
    @Expose
    @SerializedName("sampling_rate")
    private double samplingRate = 100;

    public String getTrackerId() {
        return trackerId;
    }

    public double getSamplingRate() {
        return samplingRate;
    }
}
