/*
 * Reports a media item being opened to Google Analytics and Quantcast. The media type chosen by
 * the caller picks the action, the media name serves as the label, and category, subcategory and
 * media name together form the navigation context built by MLNEventUtils. All fields are set once
 * by the constructor and only read afterwards.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.content.data.Article.MediaItem.MediaType;
import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

/**
 * Represents the user opening a piece of media that is different then the one they have already
 * seen (for things like swiping)
 */
public class MediaOpenEvent extends BaseEvent implements GoogleAnalyticsEvent, QuantcastEvent {

    private String categoryName;
    private String subcategoryName;
    private String mediaName;
    private MediaType type;

    /**
     * @param timestamp       since the epoch, in milliseconds
     * @param categoryName    may not be null
     * @param subcategoryName may not be null
     */
    public MediaOpenEvent(long timestamp, String categoryName, String subcategoryName,
                          String mediaName, MediaType mediaClass) {
        super(timestamp);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.mediaName = mediaName;
        this.type = mediaClass;
    }

    @Override
    public String getEventAction() {
        String result = EventConstants.UNKNOWN;
        // type must be non-null, since switching on a null enum throws NullPointerException;
        // IMAGE, VIDEO and AUDIO map to their actions and any other constant keeps UNKNOWN.
        switch (type) {
            case IMAGE:
                result = EventConstants.EVENT_ACTION_IMAGE_VIEWED;
                break;
            case VIDEO:
                result = EventConstants.EVENT_ACTION_VIDEO_PLAYED;
                break;
            case AUDIO:
                result = EventConstants.EVENT_ACTION_AUDIO_PLAYED;
                break;
        }
        return result;
    }

    @Override
    public String getEventCategory() {
        return EventConstants.EVENT_CATEGORY_CONTENT;
    }

    @Override
    public String getEventLabel() {
        // Returned as stored, with no UNKNOWN fallback, unlike WebPageViewedEvent; the factory
        // rejects a null link before it gets here.
        return mediaName;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.<Long>absent();
    }

    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(categoryName,
                subcategoryName,
                mediaName);
    }
}
