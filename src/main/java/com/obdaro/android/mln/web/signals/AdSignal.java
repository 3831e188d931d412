/*
 * Maps a PreSignal to one ad signal kind by its "type" parameter, trying ready, then shown, then
 * clicked; any other or missing type gives an absent Optional. Only the ready kind reads more
 * parameters, keeping min and max as strings with fixed fallbacks.
 */
package com.obdaro.android.mln.web.signals;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

public class AdSignal {
    private static final String TYPE_KEY = "type";
    private static final String TYPE_SHOWN_VALUE = "shown";
    private static final String TYPE_READY_VALUE = "ready";
    private static final String READY_MIN_KEY = "min";
    private static final String READY_MAX_KEY = "max";
    private static final String TYPE_CLICKED_VALUE = "clicked";

    /**
     * For example, {type=ready} gives a ReadyAdSignal with min "1" and max "999", while
     * {type=Ready} or {type=foo} gives absent, because String.equals is case-sensitive.
     */
    public static Optional<AdSignal> create(PreSignal preSignal) {
        AdSignal adSignal = null;
        if (isReadyMatch(preSignal)) {
            adSignal = new ReadyAdSignal(preSignal);
        } else if (isShownMatch(preSignal)) {
            adSignal = new ShownAdSignal();
        } else if (isClickedMatch(preSignal)) {
            adSignal = new ClickedAdSignal();
        }
        return Optional.fromNullable(adSignal);
    }

    public static boolean isReadyMatch(PreSignal preSignal) {
        // The constant is on the left, so a missing type key (null) yields false instead of a
        // NullPointerException.
        return TYPE_READY_VALUE.equals(preSignal.getParameters().get(TYPE_KEY));
    }

    public static boolean isShownMatch(PreSignal preSignal) {
        return TYPE_SHOWN_VALUE.equals(preSignal.getParameters().get(TYPE_KEY));
    }

    public static boolean isClickedMatch(PreSignal preSignal) {
        return TYPE_CLICKED_VALUE.equals(preSignal.getParameters().get(TYPE_KEY));
    }

    public static class ReadyAdSignal extends AdSignal {
        String min;
        String max;

        public ReadyAdSignal(PreSignal signal) {
            // firstNonNull substitutes the fallback only when the key is absent; present values,
            // even non-numeric ones, are stored unparsed.
            min = MoreObjects.firstNonNull(signal.getParameters().get(READY_MIN_KEY), "1");
            max = MoreObjects.firstNonNull(signal.getParameters().get(READY_MAX_KEY), "999");
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }
    }

    public static class ShownAdSignal extends AdSignal {

    }

    public static class ClickedAdSignal extends AdSignal {

    }


}
