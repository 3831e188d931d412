package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.events.Event;

/**
 * Receives what the session records: its start, restore and end, activity lifecycle callbacks and
 * events.
 */
public interface EventRecorder {

    /** Called when a stored session is restored, without starting a new one. */
    void attach(Context context, String app, String version);

    void startSession(Context context, String app, String version, ReadableSessionInfo readableSessionInfo);

    void endSession(Context context, ReadableSessionInfo readableSessionInfo);

    /**
     * One callback per activity lifecycle step, in the order the platform calls them.
     */
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void onEvent(Event event);
}
