package com.obdaro.android.mln.web.signals;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * A page reports an event of its own to the app's session:
 * {@code mlnsignal://event?category=C&name=N}.
 */
public class AppEventSignal {
    private final String mCategory;
    private final String mName;

    /**
     * Package-private, so other code gets one only through create.
     */
    AppEventSignal(String category, String name) {
        mCategory = category;
        mName = name;
    }

    /**
     * Absent without a name; the category defaults to "page".
     */
    public static Optional<AppEventSignal> create(PreSignal preSignal) {
        String name = preSignal.getParameters().get("name");
        if (Strings.isNullOrEmpty(name)) {
            return Optional.absent();
        }
        String category = Strings.isNullOrEmpty(preSignal.getParameters().get("category"))
                ? "page" : preSignal.getParameters().get("category");
        return Optional.of(new AppEventSignal(category, name));
    }

    public String getCategory() {
        return mCategory;
    }

    public String getName() {
        return mName;
    }
}
