/*
 * Describes viewing an article's video media for screen tracking, Adobe state and Quantcast, and
 * sends no Google Analytics event. It follows the same pattern as the gallery view, with the
 * content type Article Video, a :Videos suffix on the state name and an admin name carrying the
 * subcategory type.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.content.data.Subcategory.SubcategoryType;
import com.obdaro.android.mln.session.adobe.analytics.AdobeState;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class VideoViewEvent extends ViewEvent
        implements GoogleAnalyticsScreen, AdobeState, QuantcastEvent {
    private static final String TITLE = "Media Screen";

    private String articleTitle;
    private String subcategoryName;
    private String categoryName;
    private SubcategoryType type;

    public VideoViewEvent(long timestamp, String categoryName, String subcategoryName, SubcategoryType type, String articleTitle) {
        super(timestamp, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getStateName() {
        // A title of Storm becomes Storm:Videos; a null title becomes null:Videos.
        return String.format("%s:Videos", articleTitle);
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // Admin screen views are split by subcategory type, while ordinary views use the
        // category-based screen name.
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }

    @Override
    public Map<String, Object> getContextData(Map<String, Object> default_vals) {
        // ImmutableMap throws on a null section or subsection, or on defaults that already hold
        // one of these keys.
        return new ImmutableMap.Builder<String, Object>()
                .putAll(default_vals)
                .put("gnt.ssts.Subsection", subcategoryName)
                .put("gnt.ssts.Section", categoryName)
                .put("gnt.ContentType", "Article Video")
                .build();
    }

    @Override
    public String getScreenName() {
        return categoryName + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    public String getNavigationContextString() {
        // Uses the parent's screen title rather than the names that make up the screen name.
        return getScreenTitle();
    }
}
