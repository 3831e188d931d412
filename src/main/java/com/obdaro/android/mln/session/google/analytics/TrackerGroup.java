/*
 * Holds the tracker configurations parsed from JSON and the live Google Analytics trackers built
 * from them, and fans each event or screen view out to every tracker. setupTrackers must run
 * before any tracking, because until then the tracker list is empty and trackEvent, trackView and
 * isEmpty see nothing. Every access to the tracker list happens under one lock, and each setup
 * swaps in a new immutable list instead of changing the old one. A shared anonymous subclass turns
 * setup, tracking and setApp into no-ops and reports itself as empty.
 */
package com.obdaro.android.mln.session.google.analytics;

import com.obdaro.android.common.Log;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class TrackerGroup {
    private static final String TAG = TrackerGroup.class.getSimpleName();
    /**
     * Filled by Gson from the trackers array. The empty default stays in place when the JSON has
     * no such key.
     */
    @Expose
    @SerializedName("trackers")
    private List<TrackerConfig> mConfigs = Collections.emptyList();
    private List<Tracker> mGATrackers = Collections.emptyList();
    /** Guards the trackers; mGATrackers itself is replaced, so it can't be the lock. */
    private final Object mLock = new Object();

    /**
     * Remembers the last analytics instance passed to setup without holding it strongly. Trackers
     * are built from the argument, not from this reference.
     */
    private WeakReference<GoogleAnalytics> mGAnalytics = new WeakReference<>(null);
    /**
     * Has no body: nothing is released, and trackers stay usable afterward.
     */
    public void close() {
    }

    public List<TrackerConfig> getTrackers() {
        return mConfigs;
    }

    public boolean isEmpty() {
        synchronized (mLock) {
            return mGATrackers.isEmpty();
        }
    }

    /**
     * Changes only the trackers that already exist. A later setupTrackers call overwrites these
     * values with its own arguments.
     */
    public void setApp(String name, String version) {
        synchronized (mLock) {
            for (Tracker tracker : mGATrackers) {
                tracker.setAppName(name);
                tracker.setAppVersion(version);
            }
        }
    }

    /**
     * ImmutableList.copyOf takes a snapshot and throws on a null list or null elements. Live
     * trackers are not rebuilt until setupTrackers runs again.
     */
    public void setTrackers(List<TrackerConfig> trackers) {
        mConfigs = ImmutableList.copyOf(trackers);
    }

    public void setupTrackers(GoogleAnalytics googleAnalytics, String appname, String appversion, boolean restart) {
        Log.d(TAG, "Setup Trackers Called!");
        Preconditions.checkNotNull(googleAnalytics);
        synchronized (mLock) {
            GoogleAnalytics instance = mGAnalytics.get();
            // A cleared weak reference returns null, equals with null is false, and so a collected
            // instance is replaced as well.
            if (!googleAnalytics.equals(instance)) {
                mGAnalytics = new WeakReference<>(googleAnalytics);
            }
            // Trackers are collected into a fresh list and assigned at the end, so a repeat call
            // discards the previous trackers. One tracker is made per config, including configs
            // with an empty id.
            ImmutableList.Builder<Tracker> builder = ImmutableList.builder();
            for (TrackerConfig config : mConfigs) {
                Tracker tracker = googleAnalytics.newTracker(config.getTrackerId());
                tracker.setSampleRate(config.getSamplingRate());
                tracker.setAppName(appname);
                tracker.setAppVersion(appversion);
                builder.add(tracker);
                // on restart, send a hit that starts a new session
                if (restart){
                    // setNewSession on this screen hit tells Google Analytics to open a new
                    // session for that tracker.
                    tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
                    Log.d(TAG, "[Re]Starting new session on tracker " + config.getTrackerId() + " for " + appname + "/" + appversion );
                } else {
                    Log.d(TAG, "Restoring tracker " + config.getTrackerId() + " for " + appname + "/" + appversion );
                }
            }
            mGATrackers = builder.build();
        }
    }

    /**
     * The EventBuilder value is a primitive long, so a null value fails on unboxing; the recorder
     * passes 0 when none is given.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        synchronized (mLock) {
            for (Tracker tracker : mGATrackers) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }

    /**
     * The screen name is set on the tracker itself, so it stays attached to later hits from that
     * tracker as well.
     */
    public void trackView(String name) {
        synchronized (mLock) {
            for (Tracker tracker : mGATrackers) {
                tracker.setScreenName(name);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    // Empty implementation that tracks nothing
    static TrackerGroup EMPTY_GROUP = new TrackerGroup() {
        // Overrides without calling super, so this group never builds trackers, even if
        // configurations are set on it.
        public void setupTrackers(GoogleAnalytics googleAnalytics, String appname, String appversion,
                                  boolean restart) {
        }

        public void trackEvent(String category, String action, String label, Long value) {
        }

        public void trackView(String name) {
        }

        // Reports empty no matter what, which makes the recorder return before it inspects any
        // event.
        public boolean isEmpty() {
            return true;
        }

        public void setApp(String name, String version) {

        }
    };
}
