package com.obdaro.android.mln.session.quantcast.analytics;

/**
 * An event that Quantcast logs under its navigation context.
 */
public interface QuantcastEvent {

    String getNavigationContextString();
}
