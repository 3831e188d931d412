package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;

/**
 * The user tapped the weather widget on the front page.
 */
public class WeatherWidgetClickEvent extends GenericRecordableEvent {

    public WeatherWidgetClickEvent(long timestamp) {
        // The label is always FRONTPAGE, and the category is USER_CLICK.
        super(timestamp, EventConstants.USER_CLICK, EventConstants.EVENT_ACTION_WEATHER_WIDGET_CLICK,
                EventConstants.FRONTPAGE);
    }
}
