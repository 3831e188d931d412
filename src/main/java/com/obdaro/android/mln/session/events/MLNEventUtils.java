package com.obdaro.android.mln.session.events;

import com.google.common.base.Joiner;

public class MLNEventUtils {

    private MLNEventUtils() {
    }

    /**
     * Joins the parts of a navigation path with '/', leaving out null parts: "News", "Local" give
     * "News/Local".
     */
    public static String buildDescription(String... parts) {
        // With no parts, or only null ones, the result is an empty string.
        return Joiner.on('/').skipNulls().join(parts);
    }
}
