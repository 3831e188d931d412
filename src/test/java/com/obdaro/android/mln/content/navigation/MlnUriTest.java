/*
 * Checks that MlnUri reads each path level after the navigation prefix into its getter, decodes
 * percent escapes, formats back with a trailing slash, and rejects other schemes.
 */
package com.obdaro.android.mln.content.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MlnUriTest {

	@Test
	public void parseReadsEachLevelAndToStringGivesItBack() {
		// %2F decodes to a slash within the guid, keeping it one level instead of splitting it.
		MlnUri uri = MlnUri.parse("mln://local/nav/CAT/SUB/art%2F1/2/3").get();
		assertEquals("CAT", uri.getCategoryId().get());
		assertEquals("SUB", uri.getSubcategoryId().get());
		assertEquals("art/1", uri.getArticleGuid().get());
		assertEquals(2, (int) uri.getMediaItemIndex().get());
		assertEquals(3, (int) uri.getMediaEntryIndex().get());

		MlnUri sub = MlnUri.parse("mln://local/nav/CAT/SUB/").get();
		assertFalse(sub.getArticleGuid().isPresent());
		assertEquals("mln://local/nav/CAT/SUB/", sub.toString());
		assertEquals("mln://local/nav/", MlnUri.createFrontPageUri().toString());
		assertEquals("mln://local/nav/CAT/SUB/ART/", MlnUri.create("CAT", "SUB", "ART").toString());
	}

	@Test
	public void otherSchemesAndBadIndexesAreRejected() {
		assertFalse(MlnUri.parse("http://local/nav/CAT").isPresent());
		// A non-numeric index leaves that level absent while the levels before it are kept.
		MlnUri uri = MlnUri.parse("mln://local/nav/CAT/SUB/ART/x").get();
		assertEquals("ART", uri.getArticleGuid().get());
		assertFalse(uri.getMediaItemIndex().isPresent());
	}
}
