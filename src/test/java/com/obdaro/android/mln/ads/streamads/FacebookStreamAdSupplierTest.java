package com.obdaro.android.mln.ads.streamads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Optional;

import junit.framework.TestCase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * JUnit 3 style test case, run by Robolectric's runner, which runs the methods marked @Test.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookStreamAdSupplierTest extends TestCase {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Test
    public void testGet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a placement id no ad is requested.
        assertFalse(new FacebookStreamAdSupplier(app).get().isPresent());

        // The stand-in's settings name the placement.
        StandInServerRule.loadContent();
        final FacebookStreamAdSupplier supplier = new FacebookStreamAdSupplier(app);
        ExecutorService background = Executors.newSingleThreadExecutor();
        // get() waits for the ad that loads on the main thread, so it runs off it.
        Future<Optional<StreamItem>> result = background.submit(supplier::get);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        background.shutdown();
        StreamItem item = result.get().get();
        assertTrue(item instanceof FacebookStreamAdSupplier.FacebookStreamItem);
        assertTrue(item.getId().startsWith("mln-stream-facebook-"));
        assertEquals("Facebook", item.getTitle().get());
        assertEquals("Sponsored", item.getBorderMessage().get());
        assertEquals("A Facebook native ad placeholder", item.getDescription().get());
        assertEquals("Learn More", item.getCallToAction().get());
        assertTrue(item.getImageUrl().get().startsWith("file://"));
    }

    @Test
    public void testALateAnswerToATimedOutRequestLeavesTheNextOneAlone() throws Exception {
        StandInServerRule.loadContent();
        FacebookStreamAdSupplier supplier = new FacebookStreamAdSupplier(RuntimeEnvironment.getApplication());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // On the main thread the load only starts once get() has timed out.
        assertFalse(supplier.get().isPresent());
        // The timed-out request's ad loads; its answer waits in the queue while a new request times out.
        main.runOneTask();
        assertFalse(supplier.get().isPresent());
        // The old ad's answer, then the new one's, arrive without an error.
        main.idle();
    }
}
