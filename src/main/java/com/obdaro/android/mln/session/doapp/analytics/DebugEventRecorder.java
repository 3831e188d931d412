/*
 * Keeps an in-memory timeline of activity pauses and resumes, Google Analytics events and screens,
 * and session starts and ends, each stamped with the clock's formatted time. It also counts events
 * per category/action pair and screens per name. At session end, work moves to the application's
 * shared executor, which serializes the timeline and counts with Gson and posts the JSON through
 * GistUtils.postGist. It then opens a send intent whose text carries app id, version, build
 * revision, phone model and the returned URL. Entries and counts are never cleared, so one
 * recorder accumulates across sessions.
 */
package com.obdaro.android.mln.session.doapp.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.debug.GistUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.time.Clock;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.gson.Gson;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DebugEventRecorder extends BaseEventRecorder {
    private static final String TAG = DebugEventRecorder.class.getSimpleName();
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss.SSS Z");
    /**
     * Every recorded callback appends here in call order; the same list object is later handed to
     * the summary.
     */
    private List<EventEntry> entries = Lists.newArrayList();
    private Clock clock;
    /**
     * Keyed by "Category=<cat>,Action=<action>" with the label left out, so events differing only
     * in label share one count.
     */
    private Map<String, Integer> eventCounts = Maps.newHashMap();
    /**
     * Counts keyed by exact screen name.
     */
    private Map<String, Integer> screenCounts = Maps.newHashMap();

    public DebugEventRecorder(Clock clock) {
        this.clock = clock;
    }

    /**
     * Each entry uses the clock's now() formatted as year-month-day time with milliseconds and
     * zone offset.
     */
    private void addEntry(String type, String data) {
        entries.add(new EventEntry(FORMATTER.print(clock.now()), type, data));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: " + activity.getClass());
        addEntry("onActivityPaused", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity.getClass());
        addEntry("onActivityResumed", activity.getClass().getSimpleName());
    }

    @Override
    public void onEvent(Event event) {

        if (event instanceof GoogleAnalyticsEvent) {
            GoogleAnalyticsEvent actualEvent = (GoogleAnalyticsEvent) event;
            String eCat = actualEvent.getEventCategory();
            String eAction = actualEvent.getEventAction();
            String eLabel = actualEvent.getEventLabel();
            actualEvent.getEventValue();

            recordEvent(eCat, eAction, eLabel);
        }
        if (event instanceof GoogleAnalyticsScreen) {
            GoogleAnalyticsScreen screen = (GoogleAnalyticsScreen) event;
            String screenName = screen.getScreenName();

            recordScreenChange(screenName);
        }
    }

    private void recordScreenChange(String screenName) {
        Log.d(TAG, "onScreenChange: " + screenName);
        addEntry("screen", screenName);
        // A first sighting stores 1 and later sightings add 1, so screens A, B, A leave A=2, B=1.
        Integer existing = screenCounts.get(screenName);
        if (existing == null) {
            existing = 1;
        } else {
            existing += 1;
        }
        screenCounts.put(screenName, existing);
    }

    private void recordEvent(String eCat, String eAction, String eLabel) {
        Log.d(TAG, "onEvent: Category=" + eCat + ",Action=" + eAction + ",Label=" + eLabel);
        addEntry("event", "Category=" + eCat + ",Action=" + eAction + ",Label=" + eLabel);
        // The log and timeline keep the label, but the count key drops it.
        Integer existing = eventCounts.get("Category=" + eCat + ",Action=" + eAction);
        if (existing == null) {
            existing = 1;
        } else {
            existing += 1;
        }
        eventCounts.put("Category=" + eCat + ",Action=" + eAction, existing);
    }

    @Override
    public void endSession(final Context context, ReadableSessionInfo readableSessionInfo) {
        Log.d(TAG, "endSession " + readableSessionInfo.getSessionId());
        addEntry("sessionEnd", "Session " + readableSessionInfo.getSessionId() + " @" + Long.toString(clock.timestamp()));
        final String sessionId = readableSessionInfo.getSessionId();
        MobileLocalNews mobileLocalNews = (MobileLocalNews) context.getApplicationContext();
        // The summary, upload and intent run on the application's shared executor rather than the
        // caller's thread; sessionId is held in a final local for use inside the Runnable.
        mobileLocalNews.getSharedExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();

                Summary summary = new Summary();
                summary.events = entries;

                // Orders keys by descending count, then by key to break ties, so counts {x=3, y=5,
                // z=3} iterate as y, x, z. The comparator looks up counts in eventCounts itself,
                // so only keys present there may be inserted, which putAll from that same map
                // ensures.
                Comparator<String> eventValueComparator = Ordering.natural().reverse().onResultOf(Functions.forMap(eventCounts)).compound(Ordering.natural());
                summary.eventSummary = new TreeMap<String, Integer>(eventValueComparator);
                summary.eventSummary.putAll(eventCounts);

                // Screens use the same ordering: descending count, then by name.
                Comparator<String> screenValueComparator = Ordering.natural().reverse().onResultOf(Functions.forMap(screenCounts)).compound(Ordering.natural());
                summary.screenSummary = new TreeMap<String, Integer>(screenValueComparator);
                summary.screenSummary.putAll(screenCounts);

                // The JSON holds the raw timeline under events plus the two sorted count maps;
                // postGist's result becomes the URL quoted in the message.
                String url = GistUtils.postGist("Session " + sessionId,
                        sessionId + ".json",
                        gson.toJson(summary));
                // ACTION_SEND with text/plain lets the user pick an app to send the subject,
                // recipients and body built below.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                MLNSession.getExistingInstance(context);
                String appId = MobileLocalNews.getAppId();
                String appVersion = MobileLocalNews.getAppVersion();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Gist for Session " + sessionId);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"debug-one@mail.example", "debug-two@mail.example"});
                final String rev = context.getString(R.string.build_rev);
                String additionalInfo =
                        "AppId:" + appId +
                                " Version:" + appVersion +
                                " rev" + rev +
                                " Phone:" + MobileLocalNews.getPhoneModel();
                String gistLine =
                        "Gist URL: " + url;
                sendIntent.putExtra(Intent.EXTRA_TEXT, additionalInfo + "\n\n" + gistLine);
                // Launched from the Context passed to endSession.
                context.startActivity(sendIntent);
            }
        });
    }

    @Override
    public void startSession(Context context, String app, String version, ReadableSessionInfo readableSessionInfo) {
        // Runs the base class's start handling before logging and adding the sessionStart entry,
        // which records the clock's raw millisecond timestamp.
        super.startSession(context, app, version, readableSessionInfo);
        Log.d(TAG, "startSession for" + app + "-" + version + ": start session " + readableSessionInfo.getSessionId() + " at " + readableSessionInfo.getStartDate());
        addEntry("sessionStart", "Session " + readableSessionInfo.getSessionId() + " @" + Long.toString(clock.timestamp()));
    }

    /**
     * Gson writes these three fields as events, eventSummary and screenSummary.
     */
    private class Summary {
        List<EventEntry> events;
        Map<String, Integer> eventSummary;
        Map<String, Integer> screenSummary;
    }

    /**
     * One timeline row: formatted time, a type such as "screen" or "event", and free-text data.
     */
    private class EventEntry {
        public String time;
        public String type;
        public String data;

        public EventEntry(String time, String type, String data) {
            this.time = time;
            this.type = type;
            this.data = data;
        }
    }
}
