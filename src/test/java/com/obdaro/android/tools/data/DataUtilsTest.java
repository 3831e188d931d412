/*
 * Checks that when one version string is a prefix of another, the longer is the newer, comparing
 * against the app's version.
 */
package com.obdaro.android.tools.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdaro.android.mln.application.MobileLocalNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void ofTwoVersionsWhereOneIsThePrefixTheLongerIsNewer() {
        assertEquals("1.0", MobileLocalNews.getAppVersion());
        // The current version "1.0" extends "1", so it is newer and the result is positive;
        // "1.0.1" extends "1.0", so the result is negative.
        assertTrue(DataUtils.compareToCurrentAppVersion("1") > 0);
        assertTrue(DataUtils.compareToCurrentAppVersion("1.0.1") < 0);
    }
}
