package com.obdaro.android.mln.web.signals;

import com.obdaro.android.mln.content.navigation.MlnUri;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * A page asks the app to show one of its screens:
 * {@code mlnsignal://navigate?uri=mln%3A%2F%2Flocal%2Fnav%2F...} (the target, URL-encoded).
 */
public class NavigationSignal {
    private final MlnUri mTarget;

    NavigationSignal(MlnUri target) {
        mTarget = target;
    }

    /**
     * Absent unless the uri parameter is an mln:// navigation uri.
     */
    public static Optional<NavigationSignal> create(PreSignal preSignal) {
        String uri = preSignal.getParameters().get("uri");
        // A missing or empty uri gives absent, and PreSignal.sendTo then returns false.
        if (Strings.isNullOrEmpty(uri)) {
            return Optional.absent();
        }
        Optional<MlnUri> target = MlnUri.parse(uri);
        return target.isPresent() ? Optional.of(new NavigationSignal(target.get()))
                                  : Optional.<NavigationSignal>absent();
    }

    public MlnUri getTarget() {
        return mTarget;
    }
}
