/*
 * Checks the order in which getAdOption picks the ad fill option from the app's shared
 * preferences, adding one preference at a time.
 */
package com.obdaro.android.mln.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void adOptionTakesTheTesterSwitchThenDfpOnlyThenTheFillSetting() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);
        // With nothing stored the option is NONE.
        assertEquals(AdNetworkFillOption.NONE, AppSettings.getAdOption(context));

        // The fill option is stored as a numeric string; here "3" selects the option asserted.
        prefs.edit().putString(AppSettings.AD_FILL_OPTION, "3").commit();
        assertEquals(AdNetworkFillOption.ADAGOGO_AND_BACKFILL, AppSettings.getAdOption(context));

        // The boolean under this key overrides the fill setting with DFP_ONLY.
        prefs.edit().putBoolean("100121", true).commit();
        assertEquals(AdNetworkFillOption.DFP_ONLY, AppSettings.getAdOption(context));

        // The tester's disable switch overrides both of the above.
        prefs.edit().putBoolean(AdvancedSettingsFragment.PREFS_TESTER_DISABLE_ADS, true).commit();
        assertEquals(AdNetworkFillOption.NONE, AppSettings.getAdOption(context));

        // After every key is cleared, a fill code with no option, such as "99", falls back to
        // NONE.
        prefs.edit().clear().putString(AppSettings.AD_FILL_OPTION, "99").commit();
        assertEquals(AdNetworkFillOption.NONE, AppSettings.getAdOption(context));
    }
}
