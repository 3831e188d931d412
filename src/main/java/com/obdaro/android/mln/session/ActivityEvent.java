/*
 * An immutable activity lifecycle event, made only through its Builder. Any value not set on the
 * builder stays null, since build checks nothing.
 */
package com.obdaro.android.mln.session;

/**
 * Posted on the services bus for each activity lifecycle step the session records.
 */
public class ActivityEvent {

    public enum Action {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private final Action action;
    private final String activityName;

    /**
     * Copies the builder's values when it is built, so later calls on the builder do not change an
     * event already built.
     */
    private ActivityEvent(Builder builder) {
        this.action = builder.action;
        this.activityName = builder.activityName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Action getAction() {
        return action;
    }

    public String getActivityName() {
        return activityName;
    }

    public static class Builder {
        private Action action;
        private String activityName;

        public Builder action(Action action) {
            this.action = action;
            return this;
        }

        public Builder activityName(String activityName) {
            this.activityName = activityName;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several.
         */
        public ActivityEvent build() {
            return new ActivityEvent(this);
        }
    }
}
