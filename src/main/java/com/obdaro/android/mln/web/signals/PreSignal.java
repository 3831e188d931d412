package com.obdaro.android.mln.web.signals;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A signal that a page sends by loading a URL of the form
 * {@code mlnsignal://NAME?key=value&...}, before it is read as a typed signal: NAME is open,
 * event, navigate, ready or ad.
 */
public class PreSignal {
    /**
     * The scheme is compared ignoring case. Signal names are compared exactly, so "Open" matches
     * nothing.
     */
    public static final String SCHEME = "mlnsignal";
    public static final String OPEN = "open";
    public static final String EVENT = "event";
    public static final String NAVIGATE = "navigate";
    public static final String READY = "ready";
    public static final String AD = "ad";

    private final String mName;
    private final ImmutableMap<String, String> mParameters;

    PreSignal(String name, Map<String, String> parameters) {
        mName = name;
        // The map is copied, so later changes to the caller's map do not reach the signal.
        mParameters = ImmutableMap.copyOf(parameters);
    }

    /**
     * The signal of a signal URL, or absent for any other URL.
     */
    public static Optional<PreSignal> parse(String url) {
        Uri uri = Uri.parse(url);
        // A URL such as "mlnsignal:open" has no host and gives absent.
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return Optional.absent();
        }
        ImmutableMap.Builder<String, String> parameters = ImmutableMap.builder();
        // The names come as a set, so each key appears once. For a repeated key getQueryParameter
        // keeps the first value: ?name=a&name=b gives name=a.
        for (String key : uri.getQueryParameterNames()) {
            // Values arrive decoded. A key without a value, such as ?index, maps to "".
            parameters.put(key, uri.getQueryParameter(key));
        }
        return Optional.of(new PreSignal(uri.getHost(), parameters.build()));
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }

    /**
     * Hands this signal to the receiver in its typed form; false when it names no known signal.
     */
    public boolean sendTo(SignalReceiver receiver) {
        // A known name whose parameters yield no signal returns false, the same as an unknown
        // name. Only ready needs no parameters and always succeeds.
        if (OPEN.equals(mName)) {
            Optional<OpenSignal> open = OpenSignal.create(this);
            if (open.isPresent()) {
                receiver.onOpenSignal(open.get());
                return true;
            }
        } else if (EVENT.equals(mName)) {
            Optional<AppEventSignal> event = AppEventSignal.create(this);
            if (event.isPresent()) {
                receiver.onAppEvent(event.get());
                return true;
            }
        } else if (NAVIGATE.equals(mName)) {
            Optional<NavigationSignal> navigation = NavigationSignal.create(this);
            if (navigation.isPresent()) {
                receiver.onNavigationSignal(navigation.get());
                return true;
            }
        } else if (READY.equals(mName)) {
            receiver.onReady();
            return true;
        } else if (AD.equals(mName)) {
            Optional<AdSignal> ad = AdSignal.create(this);
            if (ad.isPresent()) {
                receiver.onAdSignal(ad.get());
                return true;
            }
        }
        return false;
    }
}
