/*
 * Checks how the content warden handles settings and content data, using the app under Robolectric
 * and the rule's server. The settings test requests updates three times and reads the app's shared
 * preferences after each one, to see whether the values were written again. The merge test parses
 * two small category lists with the app's Gson and passes them to the static merge. The last test
 * checks two data-class rules: a subcategory without a device list supports no device, and article
 * equality depends on the guid.
 */
package com.obdaro.android.mln.content.warden;

import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.ArticleData;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.ContentStructure;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.tools.data.DataUtils;
import com.google.common.collect.ImmutableList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentWardenTest {
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    /**
     * Each test gets the rule's server, whose per-path request counts drive the waits below.
     */
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    /**
     * The counts add up over the whole test, so each caller passes the running total it expects:
     * 1, 2, then 3.
     */
    private void loadSettings(final int settingsRequests) throws Exception {
        app.getContentWarden().requestSettingsUpdate();
        // Waits until both the settings path and the weather path have been requested exactly that
        // many times, so the update has finished before the test reads the preferences.
        settle(() -> standIn.server.count("/1001/") == settingsRequests && standIn.server.count("/weather") == settingsRequests);
    }

    @Test
    public void settingsAreStoredByTypeOnlyWhenTheirChecksumIsNew() throws Exception {
        // The first load stores each value with its own type: a string, an int, a float and a
        // boolean.
        loadSettings(1);
        assertTrue(app.getContentWarden().isNavigationAvailable());
        assertEquals("tiles", prefs.getString(AppSettings.FRONT_PAGE_STYLE, null));
        assertEquals(15, prefs.getInt(AppSettings.MLN_AD_ROTATION_LENGTH_INT, 0));
        assertEquals(41.02f, prefs.getFloat(AppSettings.DEFAULT_LATITUDE_FLOAT, 0f), 0.001f);
        assertFalse(prefs.getBoolean(AppSettings.HIDE_WEATHER_WIDGET_BOOL, true));
        // The index URL is built from the server's base URL, so later content fetches go back to
        // the rule's server.
        assertEquals(standIn.server.getBaseUrl() + "/content/structure.gz", prefs.getString(AppSettings.CONTENT_FEEDS_INDEX_URL, null));

        // The same checksum again: the stored settings stay as they are.
        prefs.edit().putString(AppSettings.FRONT_PAGE_STYLE, "power_strip").commit();
        // The local edit survives this second load.
        loadSettings(2);
        assertEquals("power_strip", prefs.getString(AppSettings.FRONT_PAGE_STYLE, null));

        // A checksum that differs from the stored one: the settings are stored again.
        new AppSettings(app).storeSettingsIndexChecksum("old");
        loadSettings(3);
        // The stored checksum differed, so the value from the server replaces the local edit.
        assertEquals("tiles", prefs.getString(AppSettings.FRONT_PAGE_STYLE, null));
    }

    /**
     * Wraps the given category objects in a "Category" array and parses the result as a
     * ContentStructure.
     */
    private static List<Category> structure(String categories) {
        return DataUtils.gson().fromJson("{\"Category\": [" + categories + "]}", ContentStructure.class).getCategories();
    }

    @Test
    public void aNewContentStructureMergesIntoTheOld() {
        List<Category> old = structure(
                "{\"id\": \"1\", \"name\": \"News\", \"order\": \"1\", \"live\": \"1\", \"Subcategory\": [{\"id\": \"11\", \"name\": \"Local\", \"path\": \"a\"}]},"
                + "{\"id\": \"2\", \"name\": \"Gone\", \"order\": \"2\", \"live\": \"1\"}");
        List<Category> incoming = structure(
                "{\"id\": \"3\", \"name\": \"Sports\", \"order\": \"1\", \"live\": \"1\"},"
                + "{\"id\": \"1\", \"name\": \"Top News\", \"order\": \"2\", \"live\": \"0\", \"Subcategory\": [{\"id\": \"11\", \"path\": \"b\"}, {\"id\": \"12\"}]}");

        // Old holds News (1) and Gone (2). Incoming holds Sports (3), then id 1 renamed, with live
        // "0" and subcategories 11 and 12.
        ImmutableList<Category> merged = ContentWarden.merge(old, incoming);

        // Gone is absent from incoming, so it is dropped. The list follows incoming order: Sports
        // first, then the merged id 1.
        assertEquals(2, merged.size());
        assertEquals("3", merged.get(0).getId());
        Category news = merged.get(1);
        // For an id in both lists, the old object is updated in place and is not replaced by the
        // incoming one.
        assertSame(old.get(0), news);
        assertEquals("Top News", news.getName());
        // The category stays live even though incoming says "0".
        assertTrue(news.isLive());
        // Only subcategory 11 remains: it takes incoming's path "b" and keeps the old name
        // "Local", which incoming does not give.
        assertEquals(1, news.getSubcategories().size());
        assertEquals("b", news.getSubcategories().get(0).getPath());
        assertEquals("Local", news.getSubcategories().get(0).getName());
    }

    @Test
    public void aSubcategoryWithoutDevicesSupportsNoneAndArticlesWithOneGuidAreOne() {
        Subcategory noDevices = structure("{\"id\": \"1\", \"Subcategory\": [{\"id\": \"11\"}]}").get(0).getSubcategories().get(0);
        // The JSON names no devices, so the Android tag is not supported.
        assertFalse(noDevices.supportsDevice(Subcategory.SUPPORTS_ANDROID_TAG));

        ArticleData first = new ArticleData();
        ArticleData second = new ArticleData();
        first.setGuid("local-1");
        second.setGuid("local-1");
        // Two articles that have only the same guid set count as one entry in a HashSet.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }
}
