package com.obdaro.android.mediation.adapters;

import android.location.Location;

import com.google.common.base.Optional;

import java.util.Map;

/**
 * What an ad request asks its screen: the request parameters ("catId" and "feedId", the
 * category and subcategory ids; "0" and "0" on the front page) and the location to target.
 */
public interface AdAdvisor {

    Map<String, String> getAdRequestParams();

    /**
     * Absent when there is no location to target.
     */
    Optional<Location> getAdRequestLocation();
}
