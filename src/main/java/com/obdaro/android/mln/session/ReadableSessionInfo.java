/*
 * Read-only accessors for a session's id, start and end, duration, location and closed flag;
 * recorders receive it when a session starts and ends.
 */
package com.obdaro.android.mln.session;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * What can be read about a session.
 */
public interface ReadableSessionInfo {

    Duration getDuration();

    DateTime getEndDate();

    ReadableSessionInfo getLastSession();

    double getLatitude();

    double getLongitude();

    String getSessionId();

    DateTime getStartDate();

    boolean isClosed();
}
