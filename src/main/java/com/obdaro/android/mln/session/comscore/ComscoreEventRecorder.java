/*
 * Starts comScore tracking with the client id and publisher secret given at construction. It does
 * this on attach and again at each session start. If either value is null or empty, comScore is
 * left unstarted and only a debug line is logged. The default uncaught exception handler in place
 * before the call is put back afterwards.
 */
package com.obdaro.android.mln.session.comscore;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.obdaro.android.common.Log;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.google.common.base.Strings;

public class ComscoreEventRecorder extends BaseEventRecorder {
    private static final String TAG = ComscoreEventRecorder.class.getSimpleName();

    private String mClientId;
    private String mPublisherSecret;

    public ComscoreEventRecorder(String clientId, String publisherSecret) {
        mClientId = clientId;
        mPublisherSecret = publisherSecret;
    }

    @Override
    public void attach(final Context context, final String app, final String version) {
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        final Context appContext = context.getApplicationContext();

        if (!Strings.isNullOrEmpty(mClientId) && !Strings.isNullOrEmpty(mPublisherSecret)) {
            comScore.setAppContext(appContext);
            comScore.setAppName(app);
            comScore.setCustomerC2(mClientId);
            comScore.setPublisherSecret(mPublisherSecret);
            comScore.start();
            Log.d(TAG, "comScore started and attached");
        } else {
            // Logs only whether each value is empty, never the values themselves.
            Log.d(TAG, "Could not start comscore because part of config is invalid. ClientId:" + Strings.isNullOrEmpty(mClientId) + " pubSecret:" + Strings.isNullOrEmpty(mPublisherSecret));
        }
        // Restore the default uncaught exception handler captured before starting comScore.
        if (null != handler) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Override
    public void startSession(Context context, String app, String version, ReadableSessionInfo readableSessionInfo) {
        // Reruns the whole attach sequence, so comScore.start is invoked once per session as well
        // as on attach.
        attach(context, app, version);
        Log.d(TAG, "comScore notified of app start");
    }

}
