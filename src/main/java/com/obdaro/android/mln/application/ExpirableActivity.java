package com.obdaro.android.mln.application;

import android.os.Bundle;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * An activity that, created or resumed in an expired session, ends that session, starts a new one
 * and starts the app over at its root; it then finishes and is "expiring".
 */
public class ExpirableActivity extends MLNSessionActivity {
    private static final String TAG = ExpirableActivity.class.getSimpleName();
    private boolean mExpiring = false;

    /**
     * The app's shared executor, for the screen's background work.
     */
    public ListeningExecutorService getApplicationExecutor() {
        // Wraps the same executor in a new decorator on each call, so callers need not keep it.
        return MoreExecutors.listeningDecorator(((MobileLocalNews) getApplication()).getSharedExecutor());
    }

    protected boolean isExpiring() {
        return mExpiring;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExpiry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkExpiry();
    }

    private void checkExpiry() {
        MLNSession session = getSession();
        // onCreate and onResume both call this, and mExpiring makes the restart happen only once
        // per activity.
        if (!mExpiring && session.isExpired()) {
            Log.d(TAG, "Session " + session.getSessionId() + " expired; starting over at the front page");
            mExpiring = true;
            session.end(this);
            // The new session is made before the relaunch, so the launched screens find it through
            // getExistingInstance.
            MLNSession.getNewInstance(this);
            MobileLocalNews.getMode(this).launchStackForUri(this, MlnUri.createFrontPageUri());
            finish();
        }
    }
}
