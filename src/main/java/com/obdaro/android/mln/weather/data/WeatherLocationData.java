/*
 * Gson fills each field from the JSON key named in its SerializedName annotation, and the getters
 * hand the values out unchanged; being Serializable, the object can be passed whole as a
 * Serializable extra.
 */
package com.obdaro.android.mln.weather.data;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The current weather of one place, as the weather service of setting 100054 sends it.
 */
public class WeatherLocationData implements Serializable {

    @Expose
    @SerializedName("location")
    private String locationName;
    /**
     * The temperatures are boxed Integers, so a key missing from the JSON leaves null, and
     * unboxing one without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("current")
    private Integer currentTemperature;
    @Expose
    @SerializedName("high")
    private Integer highTemperature;
    @Expose
    @SerializedName("low")
    private Integer lowTemperature;
    /**
     * With no SerializedName, Gson's default naming reads this from the key conditions.
     */
    @Expose
    private String conditions;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("format")
    private String temperatureFormat;

    public String getLocationName() {
        return locationName;
    }

    public Integer getCurrentTemperature() {
        return currentTemperature;
    }

    public Integer getHighTemperature() {
        return highTemperature;
    }

    public Integer getLowTemperature() {
        return lowTemperature;
    }

    public String getConditions() {
        return conditions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * "F" or "C".
     */
    public String getTemperatureFormat() {
        return temperatureFormat;
    }

    @Override
    public String toString() {
        // Only location, current and conditions are printed; high, low, the image URL and the
        // format are left out.
        return MoreObjects.toStringHelper(this).add("location", locationName)
                .add("current", currentTemperature).add("conditions", conditions).toString();
    }
}
