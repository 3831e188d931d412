package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;

/**
 * The app was opened: from a push, or from the launcher to the front page or to a root category.
 */
public class AppOpenEvent extends GenericRecordableEvent {

    private AppOpenEvent(long timestamp, String action, String label) {
        super(timestamp, EventConstants.EVENT_CATEGORY_APP_OPEN, action, label);
    }

    public static AppOpenEvent fromPush(long timestamp, String categoryNameOrUrl) {
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_PUSH, categoryNameOrUrl);
    }

    public static AppOpenEvent fromLauncherToCategory(long timestamp, String categoryName) {
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_LAUNCHER,
                EventConstants.ROOT_CATEGORY + categoryName);
    }

    public static AppOpenEvent fromLauncherToFrontPage(long timestamp) {
        return new AppOpenEvent(timestamp, EventConstants.EVENT_ACTION_APP_OPEN_LAUNCHER, EventConstants.FRONTPAGE);
    }
}
