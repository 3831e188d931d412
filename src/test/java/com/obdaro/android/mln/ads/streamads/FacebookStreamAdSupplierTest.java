package com.obdaro.android.mln.ads.streamads;

import junit.framework.TestCase;

/**
 * JUnit 3 style test case; each public method named test* runs as a test.
 */
public class FacebookStreamAdSupplierTest extends TestCase {
    public void testGet() throws Exception {
    }
}
