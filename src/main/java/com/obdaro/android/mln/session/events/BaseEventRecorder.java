/*
 * Gives every EventRecorder callback an empty body, so a recorder that extends it overrides only
 * the calls it handles and inherits no-ops for the rest. Attach, startSession, endSession, the six
 * activity callbacks and onEvent all do nothing here.
 */
package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.EventRecorder;
import com.obdaro.android.mln.session.ReadableSessionInfo;

/**
 * A recorder that ignores everything; recorders override what they handle.
 */
public abstract class BaseEventRecorder implements EventRecorder {

    @Override
    public void attach(Context context, String app, String version) {
    }

    @Override
    public void startSession(Context context, String app, String version, ReadableSessionInfo readableSessionInfo) {
    }

    @Override
    public void endSession(Context context, ReadableSessionInfo readableSessionInfo) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Does nothing, so an event that no override handles is dropped without error.
     */
    @Override
    public void onEvent(Event event) {
    }
}
