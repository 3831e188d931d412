/*
 * Checks that PreSignal.parse accepts only mlnsignal URLs, and that each parsed signal reaches the
 * matching receiver callback with the values from its query. The receiver records what it is
 * handed: the signal object, or the string "ready" for the callback that takes no argument. send()
 * parses a URL, delivers it, and returns that first record. URLs of a known scheme that name an
 * unknown type, lack a needed value or point outside the app still parse, but deliver nothing.
 */
package com.obdaro.android.mln.web.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Signals as a page sends them, parsed from their URLs and handed to a receiver typed. */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {
    /**
     * Cleared at the start of each send, so index 0 always holds the signal from that one URL.
     */
    private final List<Object> received = new ArrayList<>();
    private final SignalReceiver receiver = new SignalReceiver() {
        @Override public void onOpenSignal(OpenSignal signal) { received.add(signal); }
        @Override public void onAppEvent(AppEventSignal signal) { received.add(signal); }
        @Override public void onNavigationSignal(NavigationSignal signal) { received.add(signal); }
        @Override public void onReady() { received.add("ready"); }
        @Override public void onAdSignal(AdSignal signal) { received.add(signal); }
    };

    private Object send(String url) {
        received.clear();
        // sendTo must return true for a signal that reached a callback; the URL is the assertion
        // message, so a failure names it.
        assertTrue(url, PreSignal.parse(url).get().sendTo(receiver));
        return received.get(0);
    }

    @Test
    public void signalsAreParsedFromTheirUrls() {
        assertFalse(PreSignal.parse("https://www.example.org/park").isPresent());
        assertFalse(PreSignal.parse("mln://local/nav/10/101/").isPresent());

        assertEquals(2, ((OpenAudio) send("mlnsignal://open?type=audio&index=2")).getTargetIndex());
        // With no index parameter, the target index is 0.
        assertEquals(0, ((OpenAudio) send("mlnsignal://open?type=audio")).getTargetIndex());
        AppEventSignal event = (AppEventSignal) send("mlnsignal://event?category=poll&name=voted");
        assertEquals("poll", event.getCategory());
        assertEquals("voted", event.getName());
        NavigationSignal navigation = (NavigationSignal) send("mlnsignal://navigate?uri=mln%3A%2F%2Flocal%2Fnav%2F10%2F101%2Flocal-2");
        assertEquals("local-2", navigation.getTarget().getArticleGuid().get());
        assertEquals("ready", send("mlnsignal://ready"));
        AdSignal.ReadyAdSignal ready = (AdSignal.ReadyAdSignal) send("mlnsignal://ad?type=ready&max=3");
        // Only max is given, and min reads "1"; both come back as strings.
        assertEquals("1", ready.getMin());
        assertEquals("3", ready.getMax());
        assertTrue(send("mlnsignal://ad?type=clicked") instanceof AdSignal.ClickedAdSignal);

        // Signals that name nothing known reach no receiver.
        for (String url : new String[] {"mlnsignal://open?type=video", "mlnsignal://event",
                "mlnsignal://navigate?uri=https%3A%2F%2Fexample.org", "mlnsignal://ad?type=gone", "mlnsignal://dance"}) {
            // get() would throw on an empty Optional, so each of these parses; only delivery fails
            // and returns false.
            assertFalse(url, PreSignal.parse(url).get().sendTo(receiver));
        }
    }
}
