/*
 * Describes the selection of a subcategory within a category, and its title depends on the
 * subcategory type instead of being fixed. The same type-derived title is handed to the parent,
 * used as the context content type and offered as the admin screen name. The screen name and the
 * event label share one format and one null fallback, so ordinary screen views and navigation
 * events report the same Category - Subcategory text.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.content.data.Subcategory.SubcategoryType;
import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.adobe.analytics.AdobeState;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class SubcategoryViewEvent extends ViewEvent
        implements GoogleAnalyticsScreen, GoogleAnalyticsEvent, AdobeState, QuantcastEvent {
    private final String categoryName;
    private final String subcategoryName;
    /**
     * Begins with a space, so the title reads as the type's displayable name, a space and then
     * Subcategory Screen.
     */
    private static String TITLE_SUFFIX = " Subcategory Screen";
    private final SubcategoryType type;
    private static final String LABEL_FORMAT = "%s - %s";

    public SubcategoryViewEvent(long timestamp, SubcategoryType type, String categoryName, String subcategoryName) {
        // A static helper is needed here because instance fields are not yet assigned when the
        // super call runs.
        super(timestamp, subcategoryTypeToTitle(type));
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.type = type;
    }

    public String getStateName() {
        return subcategoryName;
    }

    /**
     * The content type is the type-derived title rather than a literal. A null section or
     * subsection, or a default key that repeats one of these, makes ImmutableMap throw.
     */
    public Map<String, Object> getContextData(Map<String, Object> default_vals) {
        return new ImmutableMap.Builder<String, Object>()
                .putAll(default_vals)
                .put("gnt.ssts.Subsection", subcategoryName)
                .put("gnt.ssts.Section", categoryName)
                .put("gnt.ContentType", subcategoryTypeToTitle(type))
                .build();
    }

    @Override
    public String getScreenName() {
        // A category of Sports with a null subcategory gives Sports, then " - ", then the unknown
        // constant.
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, EventConstants.UNKNOWN),
                MoreObjects.firstNonNull(subcategoryName, EventConstants.UNKNOWN)
        );
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        return Optional.of(subcategoryTypeToTitle(type));
    }

    /**
     * Used both before construction and for context data and admin names, so all three stay
     * identical for a given type.
     */
    private static String subcategoryTypeToTitle(SubcategoryType type) {
        return SubcategoryType.getDisplayableName(type) + TITLE_SUFFIX;
    }

    @Override
    public String getEventAction() {
        return EventConstants.EVENT_ACTION_SUBCATEGORY_SELECTED;
    }

    @Override
    public String getEventCategory() {
        return EventConstants.EVENT_CATEGORY_NAVIGATION;
    }

    @Override
    public String getEventLabel() {
        // Built exactly like the screen name, with the same null fallback.
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, EventConstants.UNKNOWN),
                MoreObjects.firstNonNull(subcategoryName, EventConstants.UNKNOWN)
        );
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // Unlike the label, the raw names are passed here, so null handling is left to
        // buildDescription.
        return MLNEventUtils.buildDescription(categoryName, subcategoryName);
    }
}
