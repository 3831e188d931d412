package com.inmobi.nativeadsample.handlelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Where a tap on an InMobi ad's landing URL goes. */
@RunWith(RobolectricTestRunner.class)
public class IMNativeExtendedTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final IMNativeExtended ad = new IMNativeExtended(activity, "placement", null);

    private Intent open(String url) {
        ad.openLandingUrl(url);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aLandingUrlOpensOnlyOnceTheAdIsAttached() {
        assertNull(open("https://example.org/page"));
        ad.attachToView(new FrameLayout(activity), null, false);
        ad.detachFromView();
        assertNull(open("https://example.org/page"));
    }

    @Test
    public void webPagesOpenInTheBrowserVideosInThePlayerTheRestInOtherApps() {
        ad.attachToView(new FrameLayout(activity), null, false);

        Intent web = open("https://example.org/page?x=1");
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page?x=1", web.getStringExtra("url"));
        Intent video = open("http://example.org/clip.mp4");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://example.org/clip.mp4", video.getStringExtra("url"));

        Intent call = open("tel:5550142");
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:5550142", call.getDataString());
        Intent store = open("https://play.google.com/store/apps/details?id=com.example.app");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
    }
}
