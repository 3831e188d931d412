package com.obdaro.android.mediation.adapters;

import android.app.Activity;
import android.location.Location;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * An ad network as a screen's ad rotation uses it: configure makes it UNINITIALIZED, initialize
 * with the screen makes it READY (or leaves it unable to serve), a request makes it BUSY until
 * its answer, and destroy ends it.
 */
public interface BaseClientAdapter {

    enum AdapterState {
        /**
         * UNCONFIGURED until configure is called.
         */
        UNCONFIGURED, UNINITIALIZED, READY, BUSY
    }

    /** The answer to one ad request. */
    enum AdResponse {
        FILLED, NOT_FILLED, ERROR
    }

    void configure();

    void initialize(Activity activity);

    AdapterState getState();

    /**
     * A request with the screen's advice (AdAdvisor.getAdRequestParams) and location, to be
     * called off the main thread; it answers once the network has.
     */
    Callable<AdResponse> makeAdRequest(Map<String, String> advice, Location location);

    String getDescription();

    String getDebugId();

    /** The network that filled the last request, as far as it is known. */
    String getActiveNetworkName();

    void destroy();
}
