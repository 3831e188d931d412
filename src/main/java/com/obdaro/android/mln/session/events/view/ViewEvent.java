package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

/**
 * A screen the user sees, under its title. The title is the screen name unless a view names
 * itself otherwise; there is no separate name for the admin tracker unless a view gives one.
 */
public abstract class ViewEvent extends BaseEvent {
    private final String mTitle;

    protected ViewEvent(long timestamp, String title) {
        super(timestamp);
        mTitle = title;
    }

    public String getScreenTitle() {
        return mTitle;
    }

    /**
     * Same as the title here; a subclass overrides it to record another name.
     */
    public String getScreenName() {
        return mTitle;
    }

    /**
     * A subclass overrides this to give the admin tracker its own name.
     */
    public Optional<String> getScreenNameForAdmin() {
        return Optional.absent();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("title", mTitle).add("timestamp", mTimestamp).toString();
    }
}
