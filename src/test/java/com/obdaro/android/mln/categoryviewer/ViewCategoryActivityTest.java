/*
 * Exercises the category screen under Robolectric with the test server's content, plus plain unit
 * checks on placing ads into the stream and on the ordered ad supplier. Screen tests open a
 * category with openCategory, then poll with settle until the stream's item count and the server's
 * request counts reach expected values, since feeds and ads arrive asynchronously. setUp hands the
 * existing session's events to this test's list, so every test records them. The last two tests
 * drive placeAds and OrderedMultiAdSupplier with proxy items that answer only getId.
 */
package com.obdaro.android.mln.categoryviewer;

import static com.obdaro.android.mln.StandInServerRule.loadContent;
import static com.obdaro.android.mln.StandInServerRule.openCategory;
import static com.obdaro.android.mln.StandInServerRule.recordEventNames;
import static com.obdaro.android.mln.StandInServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.StandInServerRule;
import com.obdaro.android.mln.ads.streamads.AdSupplier;
import com.obdaro.android.mln.ads.streamads.OrderedMultiAdSupplier;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The category screen through the real activity, against the stand-in server's content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // tall enough for the stream's second row above the banner
public class ViewCategoryActivityTest {
    /**
     * Title of the in-house ad rows expected between articles.
     */
    private static final String AD = "Hometown Hardware";
    private final MobileLocalNews app = (MobileLocalNews) RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        loadContent();
        // Unlike the reader tests, this records the session that already exists rather than a new
        // one.
        recordEventNames(MLNSession.getExistingInstance(app), events);
    }

    private static List<String> titles(ListView stream) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stream.getCount(); i++) {
            // An absent title becomes "", so the list keeps one entry per stream row.
            titles.add(((StreamItem) stream.getItemAtPosition(i)).getTitle().or(""));
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryListsItsSubcategoriesAndTheFirstOnesArticlesWithStreamAds() throws Exception {
        ViewCategoryActivity activity = openCategory(MlnUri.create("10")).get();
        ListView stream = activity.findViewById(R.id.articleStream);
        // The impressions of the stream ad and of the banner under the stream.
        settle(() -> stream.getCount() == 9 && standIn.server.count("/adagogo/impression") == 2);

        assertEquals("News", activity.getActionBar().getTitle());
        ViewGroup tabs = activity.findViewById(R.id.subcategoryTabs);
        assertEquals("Local News", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals("Politics", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The in-house ads within setting 100132, then the backfill ads within 100133: Facebook, then InMobi.
        List<String> titles = titles(stream);
        // Only the prefix of this ad's title is fixed, so it is checked here and its actual value
        // reused in the full list below.
        assertTrue(titles.get(7).startsWith("InMobi"));
        assertEquals(ImmutableList.of("River bridge reopens after repairs", AD, "Library extends weekend hours", AD,
                "Council votes on new park", "Facebook", "Morning show: traffic and talk", titles.get(7),
                "Farmers market returns"), titles);
        // With the list not scrolled, the first child is the row at position 0.
        View first = stream.getChildAt(0);
        assertEquals("River bridge reopens after repairs", text(first, R.id.headerImageTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.headerImage).getVisibility());
        assertEquals("The bridge over the river opened again this morning after three months of repairs."
                + "Commuters welcomed the shorter trip.", text(first, R.id.articleSummary));
        // Row 1 is the first in-house ad, shown with its label.
        assertEquals("Sponsored", text(stream.getChildAt(1), R.id.borderText));
        // Compared as an exact ordered list, so an extra, missing or reordered event fails the
        // test.
        assertEquals(ImmutableList.of("SubcategoryViewEvent", "ArticleSetOpenEvent", "BannerAdRotationEvent"), events);

        // The Facebook ad's row shows: its impression reaches the MLN ad metric with the category.
        stream.setSelection(5);
        settle(() -> standIn.server.count("/admetrics?network=5&type=2&cat=10&sub=101") == 1);
    }

    @Test
    public void choosingAnotherSubcategoryShowsItsArticles() throws Exception {
        ViewCategoryActivity activity = openCategory(MlnUri.create("10")).get();
        ListView stream = activity.findViewById(R.id.articleStream);
        settle(() -> stream.getCount() == 9);
        ViewGroup tabs = activity.findViewById(R.id.subcategoryTabs);
        // The second tab loads the other subcategory; three rows are its two articles with one
        // in-house ad between them.
        tabs.getChildAt(1).performClick();
        settle(() -> stream.getCount() == 3);

        assertEquals(ImmutableList.of("Mayor presents the budget", AD, "School board election set"), titles(stream));
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("Politics", activity.getSubcategoryName());
    }

    @Test
    public void tappingAnArticleOpensTheReaderAtIt() throws Exception {
        ListView stream = openCategory(MlnUri.create("10")).get().findViewById(R.id.articleStream);
        settle(() -> stream.getCount() == 9);
        // Row 0 is the first article, local-1.
        stream.performItemClick(stream.getChildAt(0), 0, stream.getItemIdAtPosition(0));
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewArticleStreamSetActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("local-1", reader.getStringExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID));
        // The reader's target is the article's full navigation URI: category, subcategory and
        // guid.
        assertEquals("mln://local/nav/10/101/local-1/",
                reader.getSerializableExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI).toString());
    }

    @Test
    public void aCategoryWithoutLiveAndroidSubcategoriesShowsAnEmptyScreen() throws Exception {
        ViewCategoryActivity activity = openCategory(MlnUri.create("70")).get();
        // Only idles, as there is no feed to wait for; the checks then show nothing was requested
        // and the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Magazine", activity.getActionBar().getTitle());
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.subcategoryTabs)).getChildCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.articleStream)).getCount());
        assertEquals(0, standIn.server.count("/content/feeds/"));
    }

    @Test
    public void theWeatherSubcategoryShowsTheWeather() throws Exception {
        ViewCategoryActivity activity = openCategory(MlnUri.create("30", "301")).get();
        TextView place = activity.findViewById(R.id.weatherLocation);
        // The weather view replaces the article stream for this subcategory.
        settle(() -> place.isShown() && "Riverton".equals(place.getText().toString()));
        assertFalse(activity.findViewById(R.id.articleStream).isShown());
    }

    private static StreamItem item(final String id) {
        // Any method but getId returns null, so only getId may be called; a method with a
        // primitive return type would throw a NullPointerException on unboxing.
        return (StreamItem) Proxy.newProxyInstance(StreamItem.class.getClassLoader(), new Class<?>[] { StreamItem.class },
                (proxy, method, args) -> method.getName().equals("getId") ? id : null);
    }

    private static List<String> ids(List<StreamItem> stream) {
        List<String> ids = new ArrayList<>();
        for (StreamItem item : stream) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void adsGoBetweenTheArticlesWithinTheirLimits() {
        List<StreamItem> articles = ImmutableList.of(item("a1"), item("a2"), item("a3"), item("a4"), item("a5"));
        AdSupplier inHouse = () -> Optional.of(item("ad"));
        AdSupplier backfill = () -> Optional.of(item("bf"));
        AdSupplier none = Optional::absent;

        // The in-house limit is 2 and the backfill limit 1: two in-house ads after a1 and a2,
        // backfill after a3, and the slots after a4 are left empty.
        assertEquals(ImmutableList.of("a1", "ad", "a2", "ad", "a3", "bf", "a4", "a5"),
                ids(ViewCategoryActivity.placeAds(articles, inHouse, backfill, 2, 1)));
        // Backfill takes the slots the in-house ads leave; the first empty slot ends the placing.
        assertEquals(ImmutableList.of("a1", "bf", "a2", "a3", "a4", "a5"),
                ids(ViewCategoryActivity.placeAds(articles, none, backfill, 3, 1)));
        // Ads go between articles, never after the last.
        assertEquals(ImmutableList.of("a1", "ad", "a2", "ad", "a3", "ad", "a4", "ad", "a5"),
                ids(ViewCategoryActivity.placeAds(articles, inHouse, none, 9, 0)));
    }

    @Test
    public void theOrderedSupplierAsksInOrderAndGivesTheFirstItemPresent() {
        // Records the order in which suppliers are asked.
        List<String> asked = new ArrayList<>();
        AdSupplier empty = () -> {
            asked.add("empty");
            return Optional.absent();
        };
        AdSupplier second = () -> {
            asked.add("second");
            return Optional.of(item("b"));
        };
        AdSupplier third = () -> {
            asked.add("third");
            return Optional.of(item("c"));
        };

        // second already gives an item, so third is never asked.
        assertEquals("b", new OrderedMultiAdSupplier(ImmutableList.of(empty, second, third)).get().get().getId());
        assertEquals(ImmutableList.of("empty", "second"), asked);
        // When every supplier is empty the result is absent, after each of them was asked.
        assertFalse(new OrderedMultiAdSupplier(ImmutableList.of(empty, empty)).get().isPresent());
        assertEquals(ImmutableList.of("empty", "second", "empty", "empty"), asked);
    }
}
