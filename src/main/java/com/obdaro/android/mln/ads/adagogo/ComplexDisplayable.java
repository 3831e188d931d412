/*
 * One place for a map call-to-action. It is Serializable so it can travel inside a
 * CallToActionDefinition in an Intent extra.
 */
package com.obdaro.android.mln.ads.adagogo;

import java.io.Serializable;

/**
 * A place of the advertiser that a map call-to-action shows.
 */
public class ComplexDisplayable implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String address;
    /**
     * AdagogoAdParser fills these two values from the place's lat and lng fields.
     */
    private final double latitude;
    private final double longitude;

    public ComplexDisplayable(String title, String address, double latitude, double longitude) {
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
