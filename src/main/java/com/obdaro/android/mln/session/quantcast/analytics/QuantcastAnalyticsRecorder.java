/*
 * Forwards activity lifecycle callbacks and selected app events to the Quantcast network
 * measurement SDK. Starting an activity opens a measurement session with the constructor's API key
 * and the fixed network code, and stopping one closes it. In both callbacks the base recorder's
 * handling runs first. Of all events, only QuantcastEvent instances are passed on, logged under
 * their navigation context string.
 */
package com.obdaro.android.mln.session.quantcast.analytics;

import android.app.Activity;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.quantcast.measurement.service.QCNetworkMeasurement;

public class QuantcastAnalyticsRecorder extends BaseEventRecorder {
    private final static String TAG = QuantcastAnalyticsRecorder.class.getSimpleName();


    private final String mNetworkCode = "YOUR_QUANTCAST_NETWORK_CODE";
    private String mApiKey;

    public QuantcastAnalyticsRecorder(String apiKey) {
        super();
        mApiKey = apiKey;

        Log.d(TAG, "Quantcast is setup. Using " + mApiKey);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        Log.d(TAG, "onActivityStarted: " + activity.toString());
        QCNetworkMeasurement.activityStart(activity, mApiKey, mNetworkCode, null, null, null, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        Log.d(TAG, "onActivityStopped: " + activity.toString());
        QCNetworkMeasurement.activityStop(null, null);
    }

    @Override
    public void onEvent(Event event) {
        // Events of any other type fall through with no logging and no SDK call.
        if(event instanceof QuantcastEvent) {
            Log.d(TAG, "onEvent: " + event.toString());
            QuantcastEvent qcEvent = (QuantcastEvent) event;
            String navigationContext = qcEvent.getNavigationContextString();
            QCNetworkMeasurement.logEvent(navigationContext, null, null);
        }
    }
}
