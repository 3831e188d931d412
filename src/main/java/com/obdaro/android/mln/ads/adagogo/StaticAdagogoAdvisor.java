/*
 * An AdAdvisor that copies its parameters and location once, when it is built, and answers them on
 * every call.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.location.Location;

import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * An advisor that answers the parameters and location it was given.
 */
public class StaticAdagogoAdvisor implements AdAdvisor {
    private final ImmutableMap<String, String> mParams;
    private final Optional<Location> mLocation;

    public StaticAdagogoAdvisor(Map<String, String> params, Location location) {
        // ImmutableMap.copyOf rejects null keys and null values, so the given map must hold none.
        mParams = ImmutableMap.copyOf(params);
        // A null location becomes Optional.absent().
        mLocation = Optional.fromNullable(location);
    }

    @Override
    public Map<String, String> getAdRequestParams() {
        return mParams;
    }

    @Override
    public Optional<Location> getAdRequestLocation() {
        return mLocation;
    }
}
