/*
 * Describes viewing an article's image gallery for screen tracking, Adobe state and Quantcast, and
 * sends no Google Analytics event. It mirrors the article view, but tags its context data as
 * Article Gallery, appends :Photos to the state name and gives admins a screen name that includes
 * the subcategory type's displayable name.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.content.data.Subcategory.SubcategoryType;
import com.obdaro.android.mln.session.adobe.analytics.AdobeState;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ImageSlideshowViewEvent extends ViewEvent
        implements GoogleAnalyticsScreen, AdobeState, QuantcastEvent {
    private static final String TITLE = "Image Viewer Screen";
    private static final String PHOTO_FMT = "%s:Photos";

    private String articleTitle;
    private String subcategoryName;
    private String categoryName;
    private SubcategoryType type;

    public ImageSlideshowViewEvent(long timestamp, String categoryName, String subcategoryName, SubcategoryType type, String articleTitle) {
        super(timestamp, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getStateName() {
        // A title of Storm becomes Storm:Photos; a null title becomes null:Photos.
        return String.format(PHOTO_FMT, articleTitle);
    }

    @Override
    public String getScreenName() {
        return categoryName + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    public Map<String, Object> getContextData(Map<String, Object> default_vals) {
        // As with the other view events, a null section or subsection, or defaults that already
        // contain these keys, make the build throw.
        return new ImmutableMap.Builder<String, Object>()
                .putAll(default_vals)
                .put("gnt.ssts.Subsection", subcategoryName)
                .put("gnt.ssts.Section", categoryName)
                .put("gnt.ContentType", "Article Gallery")
                .build();
    }

    @Override
    public String getNavigationContextString() {
        // Returns the parent's screen title instead of joining category, subcategory and title the
        // way the article view does.
        return getScreenTitle();
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // The type is resolved by SubcategoryType.getDisplayableName, so admins can tell gallery
        // screens of different subcategory types apart.
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }
}
