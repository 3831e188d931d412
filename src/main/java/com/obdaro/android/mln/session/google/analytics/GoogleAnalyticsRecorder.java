/*
 * Sends session events to Google Analytics through a TrackerGroup parsed from a JSON
 * configuration. The constructor falls back to a no-op group when the JSON yields no group or no
 * tracker with a usable id. attach and startSession both rebuild the trackers, and only
 * startSession marks a new session. onEvent then turns each event into an analytics event hit, a
 * screen view hit, or both, depending on which interfaces the event implements.
 */
package com.obdaro.android.mln.session.google.analytics;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.tools.data.DataUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.List;

public class GoogleAnalyticsRecorder extends BaseEventRecorder {
    private static final String TAG = GoogleAnalyticsRecorder.class.getSimpleName();
    /**
     * Unused in the code shown; logging goes through Log.d regardless.
     */
    private static final boolean DEBUG = false;
    private GoogleAnalytics mGAInstance;
    private TrackerGroup mTrackerGroup;

    /**
     * When true, screen views prefer the event's admin screen name.
     */
    private boolean mIsAdmin;

    public GoogleAnalyticsRecorder(String jsonBlob, boolean isAdmin) {
        mIsAdmin = isAdmin;
        try {

            Gson gson = DataUtils.gson();
            // Gson returns null for a null or empty blob, which leads to the empty group below.
            // Malformed JSON is rethrown unchecked, so construction fails.
            mTrackerGroup = gson.fromJson(jsonBlob, TrackerGroup.class);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // clear out a group without any usable tracker id
        if (mTrackerGroup != null) {
            List<TrackerConfig> trackers = mTrackerGroup.getTrackers();
            if (trackers != null && trackers.size() > 0) {
                int found = 0;
                for (int i = 0; i < trackers.size(); i++)
                    if (!Strings.isNullOrEmpty(trackers.get(i).getTrackerId())) found++;
                // The group is dropped only when every tracker id is null or empty. A group with
                // at least one valid id keeps its invalid configs too, and an empty trackers list
                // is kept as is, so setup then builds no trackers.
                if (found == 0) {
                    Log.d(TAG, " Found no valid trackers, preventing group start");
                    mTrackerGroup = null;
                }
            }
        }
        if (mTrackerGroup == null) {
            Log.d(TAG, "Did not find any Google Analytics trackers.");
            // EMPTY_GROUP is one static instance, so every recorder without trackers shares the
            // same no-op group.
            mTrackerGroup = TrackerGroup.EMPTY_GROUP;
        }
    }

    @Override
    public void attach(Context context, String appname, String appversion) {
        // attach rebuilds the trackers without the new-session hit, for example to restore
        // tracking when a component reattaches.
        setup(context, appname, appversion, false);
    }

    @Override
    public void startSession(Context context, String appname, String appversion, ReadableSessionInfo session_info) {
        // startSession rebuilds all trackers and sends one new-session screen hit per tracker.
        setup(context, appname, appversion, true);
    }

    @Override
    public void endSession(Context context, ReadableSessionInfo session_info) {
        // TrackerGroup.close has an empty body, so ending a session leaves the trackers in place
        // and later events still reach them.
        mTrackerGroup.close();
    }

    @Override
    public void onEvent(Event event) {
        // isEmpty reflects trackers built by setup, so events that arrive before attach or
        // startSession are dropped.
        if (mTrackerGroup.isEmpty()) return;
        if (event instanceof GoogleAnalyticsEvent) {
            GoogleAnalyticsEvent rEvent = (GoogleAnalyticsEvent) event;
            String cat = rEvent.getEventCategory();
            String action = rEvent.getEventAction();
            String label = rEvent.getEventLabel();
            Optional<Long> val = rEvent.getEventValue();
            // An absent value is sent as 0, because the tracker group needs a non-null Long to
            // unbox.
            mTrackerGroup.trackEvent(cat, action, label, val.or(0L));
        }
        // Checked separately from the event branch, so an event implementing both interfaces
        // produces an event hit and a screen view.
        if (event instanceof GoogleAnalyticsScreen) {
            GoogleAnalyticsScreen screen = (GoogleAnalyticsScreen) event;
            String screenname = screen.getScreenName();
            // If we are an admin, we need to get the proper screen name here
            if (mIsAdmin) {
                // Falls back to the ordinary screen name when the event gives no admin name.
                screenname = screen.getScreenNameForAdmin().or(screenname);
            }
            mTrackerGroup.trackView(screenname);
        }
    }

    private void setup(Context context, String appname, String appversion, boolean restart) {
        Context applicationContext = context.getApplicationContext();

        // The application context is used and the instance is fetched only once, then reused by
        // every later attach or startSession call.
        if (null == mGAInstance) {
            mGAInstance = GoogleAnalytics.getInstance(applicationContext);
            // The library then dispatches queued hits every 60 seconds.
            mGAInstance.setLocalDispatchPeriod(60);
        }
        mTrackerGroup.setupTrackers(mGAInstance, appname, appversion, restart);
    }
}
