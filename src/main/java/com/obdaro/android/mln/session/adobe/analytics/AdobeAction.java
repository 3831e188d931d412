package com.obdaro.android.mln.session.adobe.analytics;

import java.util.Map;

/**
 * An event that Adobe Analytics tracks as an action.
 */
public interface AdobeAction {

    /**
     * The name under which Adobe Analytics tracks this action.
     */
    String getActionName();

    /**
     * The context data to send: the given base data with this action's own entries added.
     */
    Map<String, Object> getContextData(Map<String, Object> defaultValues);
}
