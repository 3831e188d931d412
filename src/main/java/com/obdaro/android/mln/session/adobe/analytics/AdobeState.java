package com.obdaro.android.mln.session.adobe.analytics;

import java.util.Map;

/**
 * An event that Adobe Analytics tracks as a state (a screen).
 */
public interface AdobeState {

    /**
     * The name under which Adobe Analytics tracks this state.
     */
    String getStateName();

    /**
     * The context data to send: the given base data with this state's own entries added.
     */
    Map<String, Object> getContextData(Map<String, Object> defaultValues);
}
