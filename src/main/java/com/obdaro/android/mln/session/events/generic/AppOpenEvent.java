package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.adobe.analytics.AdobeAction;

import java.util.Map;

/**
 * The app was opened: from a push, or from the launcher to the front page or to a root category.
 * Adobe tracks it as the action "App Open:" and the way in (Launcher or Push).
 */
public class AppOpenEvent extends GenericRecordableEvent implements AdobeAction {

    /**
     * Private, so each way in has a factory that fixes its action and label.
     */
    private AppOpenEvent(long timestamp, String action, String label) {
        super(timestamp, EventConstants.EVENT_CATEGORY_APP_OPEN, action, label);
    }

    public static AppOpenEvent fromPush(long timestamp, String categoryNameOrUrl) {
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_PUSH, categoryNameOrUrl);
    }

    public static AppOpenEvent fromLauncherToCategory(long timestamp, String categoryName) {
        // The label is the root category prefix and then the name; a null name appends "null".
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_LAUNCHER,
                EventConstants.ROOT_CATEGORY + categoryName);
    }

    public static AppOpenEvent fromLauncherToFrontPage(long timestamp) {
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_LAUNCHER, EventConstants.FRONTPAGE);
    }

    @Override
    public String getActionName() {
        // Category and action joined by a colon; the label stays out of the action name.
        return getEventCategory() + ":" + getEventAction();
    }

    @Override
    public Map<String, Object> getContextData(Map<String, Object> defaultValues) {
        // Adds nothing of its own to Adobe's context data.
        return defaultValues;
    }
}
