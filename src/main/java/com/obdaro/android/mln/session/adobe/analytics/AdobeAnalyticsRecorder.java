/*
 * Feeds app lifecycle and analytics events into the Adobe Mobile SDK. attach and startSession both
 * point the SDK at the application context and build a base context-data map from the app name.
 * Activity pause and resume switch lifecycle collection off and on. onEvent forwards AdobeAction
 * and AdobeState events together with that base map, and endSession does nothing.
 */
package com.obdaro.android.mln.session.adobe.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class AdobeAnalyticsRecorder extends BaseEventRecorder {
    private static final String TAG = AdobeAnalyticsRecorder.class.getSimpleName();
    /**
     * Empty until setup runs, so events or resumes before attach or startSession send no base
     * context data.
     */
    private Map<String, Object> baseContextData = ImmutableMap.of();

    @Override
    public void attach(Context context, String app, String version) {
        setup(context, false);
    }

    @Override
    public void endSession(Context context, ReadableSessionInfo readableSessionInfo) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Passes the current base map, so lifecycle data reflects the most recent setup.
        Config.collectLifecycleData(activity, baseContextData);
    }

    @Override
    public void onEvent(Event event) {
        // These are two independent checks, so an event implementing both AdobeAction and
        // AdobeState is tracked as an action and also as a state.
        if (event instanceof AdobeAction) {
            AdobeAction action = (AdobeAction) event;
            Analytics.trackAction(action.getActionName(), action.getContextData(baseContextData));
        }
        if (event instanceof AdobeState) {
            AdobeState state = (AdobeState) event;
            Analytics.trackState(state.getStateName(), state.getContextData(baseContextData));
        }
    }

    private void setup(Context context, boolean restart) {
        Context applicationContext = context.getApplicationContext();
        Config.setContext(applicationContext);


        String stateName = MobileLocalNews.getAppName();
        if (stateName != null) {
            // Lowercases the app name and drops its spaces, so "Local News" becomes "localnews",
            // which is appended to the market value; a null name appends nothing.
            stateName = stateName.toLowerCase().replace(" ", "");
        } else {
            stateName = "";
        }
        baseContextData = ImmutableMap.<String, Object>builder().put("gnt.ProductName", "bcstnewsandroidphone")
                .put("gnt.MarketName", "gpapermobilebcst" + stateName).build();

    }

    @Override
    public void startSession(Context context, String app, String version, ReadableSessionInfo readableSessionInfo) {
        setup(context, true);
    }
}
