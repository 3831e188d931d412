/*
 * Holds the values of one ad request as given, with no checks and no derived values.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.location.Location;

import com.google.common.base.Optional;

/**
 * What one request asks the Adagogo ad server for: ads of a type for a category and subcategory,
 * near a location when one is known.
 */
public class AdagogoAdRequest {
    private final AdagogoAdType requestedAdType;
    /**
     * The category and subcategory ids are strings; AdagogoRequestCallable sends "-1" when the
     * advisor has none.
     */
    private final String requestedCategory;
    private final String requestedSubcategory;
    /**
     * Absent when no location is known; the callable passes the advisor's Optional straight
     * through.
     */
    private final Optional<Location> requestedLocation;
    /**
     * How many ads to ask for; AdagogoRequestCallable asks for 1.
     */
    private final int numberOfSpots;

    public AdagogoAdRequest(AdagogoAdType requestedAdType, String requestedCategory,
            String requestedSubcategory, Optional<Location> requestedLocation, int numberOfSpots) {
        this.requestedAdType = requestedAdType;
        this.requestedCategory = requestedCategory;
        this.requestedSubcategory = requestedSubcategory;
        this.requestedLocation = requestedLocation;
        this.numberOfSpots = numberOfSpots;
    }

    public AdagogoAdType getRequestedAdType() {
        return requestedAdType;
    }

    public String getRequestedCategory() {
        return requestedCategory;
    }

    public String getRequestedSubcategory() {
        return requestedSubcategory;
    }

    public Optional<Location> getRequestedLocation() {
        return requestedLocation;
    }

    public int getNumberOfSpots() {
        return numberOfSpots;
    }
}
