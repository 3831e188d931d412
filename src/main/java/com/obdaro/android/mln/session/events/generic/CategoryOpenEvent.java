/*
 * Records the opening of a category as a navigation event whose label is the category name, or
 * EventConstants.UNKNOWN for a null name. Adobe gets the bare action as the action name and the
 * label as the section.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.adobe.analytics.AdobeAction;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The user opened a category. Adobe tracks it as an action, with the category as the section.
 */
public class CategoryOpenEvent extends GenericRecordableEvent implements AdobeAction {

    public CategoryOpenEvent(long timestamp, String categoryName) {
        super(timestamp, EventConstants.EVENT_CATEGORY_NAVIGATION, EventConstants.EVENT_ACTION_CATEGORY_SELECTED,
                MoreObjects.firstNonNull(categoryName, EventConstants.UNKNOWN));
    }

    @Override
    public String getActionName() {
        return getEventAction();
    }

    @Override
    public Map<String, Object> getContextData(Map<String, Object> defaultValues) {
        // Copies the defaults into a new immutable map and adds the section. Guava's build throws
        // IllegalArgumentException if defaultValues already holds gnt.ssts.Section.
        return ImmutableMap.<String, Object>builder().putAll(defaultValues)
                .put("gnt.ssts.Section", getEventLabel()).build();
    }
}
