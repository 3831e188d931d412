/*
 * Each lifecycle callback runs the framework's step first and then reports this activity to the
 * session from getSession. The report always goes to whatever session getExistingInstance returns
 * at that moment. onPause is the only callback that also stores the session, right after recording
 * the pause.
 */
package com.obdaro.android.mln.application;

import android.app.Activity;
import android.os.Bundle;

import com.obdaro.android.mln.session.MLNSession;

/**
 * An activity whose lifecycle is recorded in the app's session; the session is stored whenever the
 * activity pauses.
 */
public class MLNSessionActivity extends Activity {

    public MLNSession getSession() {
        return MLNSession.getExistingInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSession().recordActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSession().recordActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSession().recordActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLNSession session = getSession();
        session.recordActivityPaused(this);
        // Queued after recordActivityPaused, so the pause just recorded is part of what gets
        // stored.
        session.queueStore(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSession().recordActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSession().recordActivityDestroyed(this);
    }
}
