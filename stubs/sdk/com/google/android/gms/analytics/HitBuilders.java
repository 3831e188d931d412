/*
 * Stand-in for the Google Analytics HitBuilders (com.google.android.gms.analytics.HitBuilders):
 * each builder collects the hit's fields into the map that Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders key hit fields by readable names such as hitType and category, unlike Google Analytics,
 * whose builders use its short parameter names.
 */
public class HitBuilders {

	public static class ScreenViewBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public ScreenViewBuilder() {
			mHit.put("hitType", "screenview");
		}

		public ScreenViewBuilder setNewSession() {
			mHit.put("sessionControl", "start");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mHit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
