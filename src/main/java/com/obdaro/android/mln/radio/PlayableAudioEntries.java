package com.obdaro.android.mln.radio;

import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Helpers that turn an article's media into playable entries.
 */
public class PlayableAudioEntries {

    /**
     * Static helpers only.
     */
    private PlayableAudioEntries() {
    }

    /**
     * One entry per audio item, in order, titled by the entry's title or else the article's, with
     * the author (else the subcategory's name) beneath.
     */
    public static ImmutableList<PlayableAudioEntry> parseFromMediaItems(Subcategory subcategory, String title,
            String author, List<Article.MediaItem> mediaItems) {
        // The subcategory name stands in only for an empty author when a subcategory is given.
        // Otherwise the author is kept as given, null or empty included.
        String subtitle = Strings.isNullOrEmpty(author) && subcategory != null ? subcategory.getName() : author;
        ImmutableList.Builder<PlayableAudioEntry> entries = ImmutableList.builder();
        for (Article.MediaItem item : mediaItems) {
            Article.MediaEntry entry = item.getEntry();
            // Other media types and items without an entry are skipped; the list is empty when
            // none remain.
            if (item.getType() == Article.MediaItem.MediaType.AUDIO && entry != null) {
                // An empty entry title counts as none. A null article title becomes "", so the
                // title is never null.
                entries.add(new PlayableAudioEntry(entry.getUrl(),
                        MoreObjects.firstNonNull(Strings.emptyToNull(entry.getTitle()), Strings.nullToEmpty(title)),
                        subtitle));
            }
        }
        return entries.build();
    }
}
