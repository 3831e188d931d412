/*
 * Builds an intent that starts the streaming audio service with one flat playlist. The playlist is
 * made from the audio and image media of a list of articles, along with the playlist position to
 * begin at. That position is the index-th entry of the selected article, offset by the entries of
 * all articles before it. getIntent just delegates to buildIntent, and handleIntent starts the
 * service with the resulting intent.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.content.Articles;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.ArticleData;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.radio.PlayableAudioEntries;
import com.obdaro.android.mln.radio.PlayableAudioEntry;
import com.obdaro.android.mln.radio.StreamingAudioService;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.Nullable;

public class OpenAudio extends OpenSignal {
    /**
     * This is a position within the selected article's own playables, not within the combined
     * playlist.
     */
    private final int index;

    public OpenAudio(int index) {
        this.index = index;
    }

    @Override
    public Optional<Intent> getIntent(Context context, Subcategory subcategory, Article article, @Nullable ImmutableList<Article> articles) {
        return buildIntent(context, subcategory, article, articles);
    }

    public Optional<Intent> buildIntent(Context context,
                                        Subcategory subcategory,
                                        Article article,
                                        @Nullable ImmutableList<Article> articles) {

        // With no list, only the selected article is used, so the start position is simply index.
        if (articles == null) {
            articles = ImmutableList.of(article);
        }
        // The loop pairs the n-th media list with the n-th article, so it relies on the iterator
        // yielding one list per article, in list order.
        Iterator<ImmutableList<Article.MediaItem>> media = Articles.getMediaIterator(
                    articles,
                    Article.MediaItem.MediaType.AUDIO,
                    Article.MediaItem.MediaType.IMAGE);
        // Stays -1 if no article in the list equals the selected one.
        int initialPosition = -1;
        int articleIndex = 0;
        int globalIndex = 0;
        ArrayList<PlayableAudioEntry> playables = new ArrayList<>();
        while(media.hasNext()) {
            Article a = articles.get(articleIndex);
            ImmutableList<Article.MediaItem> mediaItems = media.next();
            ImmutableList<PlayableAudioEntry> mediaPlayables
                    = ImmutableList.copyOf(PlayableAudioEntries.parseFromMediaItems(
                    subcategory,
                    a.getTitle(),
                    a.getAuthor(),
                    mediaItems));
            // Articles that are not ArticleData make this throw IllegalStateException, after their
            // media have already been parsed.
            Preconditions.checkState(a instanceof ArticleData,
                    "Article interface is not backed by an ArticleData object" + a);
            ArticleData articleData = (ArticleData) a;
            // Example: article A yields 3 playables and the selected B yields 2, with index 1;
            // globalIndex is 3 when B is reached, so initialPosition is 4.
            if (articleData.equals(article)) {
                // If this is the article the user selected, then the
                // global index should be the initial position
                // plus the currently selected audio item
                initialPosition = globalIndex + index;
            }
            // Advancing by this article's count makes globalIndex the offset of the next article's
            // first playable.
            globalIndex += mediaPlayables.size();
            articleIndex++;
            playables.addAll(mediaPlayables);
        }
        // Only start the service if we have items to play
        Optional<Intent> oIntent = Optional.absent();
        // With no playable entries the result is absent, and handleIntent is never reached with a
        // service intent.
        if (playables.size() > 0) {
            Intent intent = new Intent(context, StreamingAudioService.class);
            intent.setAction(StreamingAudioService.ACTION_START);
            // A concrete ArrayList is used because it matches Intent's Serializable extra
            // overload.
            intent.putExtra(StreamingAudioService.EXTRA_PLAYABLES, playables);
            intent.putExtra(StreamingAudioService.EXTRA_PLAY_INDEX, initialPosition);
            oIntent = Optional.of(intent);
        }
        return oIntent;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        context.startService(intent);
    }

    public int getTargetIndex() {
        return index;
    }
}
