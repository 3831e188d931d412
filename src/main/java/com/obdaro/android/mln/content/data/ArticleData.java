/*
 * Gson-filled implementation of Article. Two articles are equal exactly when their guid values are
 * equal. Media queries filter the media list through per-type predicates, and the has…Media checks
 * and the primary type are built on those queries. The thumbnail URL and the HTML-free text are
 * worked out on first use and cached in fields.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ArticleData implements Article {

    /**
     * A lazy match from '<' to the next '>' removes each tag, so "a<b>c</b>" becomes "ac".
     */
    private static final String HTML_STRIP_REGEX = "\\<.*?>";

	@Expose
	private String guid;
	private static AtomicInteger idGenerator = new AtomicInteger(1);

	@Expose
	private String title;

	@Expose
	private String pubDate;

	/**
	 * The JSON key is pubDateEpochMs. Being a Long, it stays null when absent, and getPubEpoch
	 * then returns Optional.absent().
	 */
	@Expose
	@SerializedName(value = "pubDateEpochMs")
	private Long pubEpoch;

	@Expose
	private String author;

	@Expose
	private String link;

	@Expose
	private String content;

	@Expose
	private List<MediaItem> media;

	@Expose
	private String pushId;
	
	private String mRawJson;
	/**
	 * Cache for getThumbnailImage; a null result is not cached, so the lookup repeats on each
	 * call.
	 */
	private String thumbnail = null;
	/**
	 * Cache for getContentWithoutHTML; setContent does not reset it.
	 */
	private String nonHTMLContent = null;

	@Override
	public String getShareLink() {
		return getLink();
	}

	@Override
	public String getShareTitle() {
		return getTitle();
	}
	
	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getPubDate() {
		return pubDate;
	}

	@Override
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public List<MediaItem> getMedia(){
		return media;
	}

	@Override
	public void setMedia(List<MediaItem> media) {
		this.media = media;
	}

	@Override
	public Optional<Long> getPubEpoch() {
		return Optional.fromNullable(pubEpoch);
	}

	@Override
	public String getThumbnailImage() {
		// The cached value is kept across setMedia calls.
		if (thumbnail == null) {
			thumbnail = resolveThumbnailUrl();
		}
		return thumbnail;
	}

	@Override
	public String getRawJson() {
		return this.mRawJson;
	}

	@Override
	public void setRawJson(String json) {
		this.mRawJson = json;
	}

	/**
	 * Compares guid only, so any two ArticleData objects with null guids are equal. hashCode uses
	 * the same field to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		boolean rVal = this == o;
		if (!rVal) {
			if (o instanceof ArticleData) {
				ArticleData that = (ArticleData) o;
				rVal = Objects.equal(this.guid, that.guid);
			}
		}
		return rVal;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.guid);
	}

    @Override
    public String getContentWithoutHTML() {
        // Null or empty content is never cached and yields "". For example, "<p> Hi </p>" gives
        // "Hi" after the tags are stripped and the text trimmed.
        if(nonHTMLContent == null && !Strings.isNullOrEmpty(content)) {
            String htmlLessContent = content.replaceAll(HTML_STRIP_REGEX, "");
            if(htmlLessContent != null) {
                nonHTMLContent = htmlLessContent.trim();
            }
        }
        return nonHTMLContent == null ? "" : nonHTMLContent;
    }
	
	/**
	 * Takes the url of the first entry of the first IMAGE item, or null if there is no such item
	 * or entry.
	 */
	private String resolveThumbnailUrl() {
		String result = null;
		MediaItem img = Iterables.getFirst(getMedia(MediaItem.MediaType.IMAGE), null);
		if (img != null) {
			MediaEntry entry = img.getEntry();
			if (entry != null) {
				result = entry.getUrl();
			}
		}
		
		return result;
	}

	@Override
	public @Nonnull Iterable<MediaItem> getMedia(MediaItem.MediaType ... type) {
		Iterable<MediaItem> result = ImmutableList.of();
		if (media != null) {
			Predicate<MediaItem> predicate = Predicates.alwaysFalse();
			for (MediaItem.MediaType t : type) {
				predicate = Predicates.or(new MediaItemOfTypePredicate(t), predicate);
			}
			result = Iterables.filter(media, predicate);
		}
		
		return result;
	}

	@Override
	public MediaItem.MediaType getPrimaryMediaType() {
		// Priority is VIDEO, then AUDIO. IMAGE is returned both for image-only articles and for
		// articles with no media.
		return hasVideoMedia() ? MediaItem.MediaType.VIDEO : hasAudioMedia() ? MediaItem.MediaType.AUDIO : MediaItem.MediaType.IMAGE;
	}

	@Override
	public boolean hasAudioMedia() {
		return !Iterables.isEmpty(getMedia(MediaItem.MediaType.AUDIO));
	}

	@Override
	public boolean hasImage() {
		return !Iterables.isEmpty(getMedia(MediaItem.MediaType.IMAGE));
	}

	@Override
	public boolean hasMultimedia() {
		return !Iterables.isEmpty(getMedia(MediaItem.MediaType.VIDEO)) || !Iterables.isEmpty(getMedia((MediaItem.MediaType.AUDIO)));
	}

	@Override
	public boolean hasMultipleImages() {
		// Counts image items, so this is true only for three or more; two images give false.
		return Iterables.size(getMedia(MediaItem.MediaType.IMAGE)) > 2;
	}

	@Override
	public boolean hasVideoMedia() {
		return !Iterables.isEmpty(getMedia(MediaItem.MediaType.VIDEO));
	}
	
	/**
	 * Null items never match. The constructor rejects a null type, so a null passed in getMedia's
	 * varargs throws NullPointerException.
	 */
	private static class MediaItemOfTypePredicate implements Predicate<MediaItem> {
		private final MediaItem.MediaType type;
		
		private MediaItemOfTypePredicate(@Nonnull MediaItem.MediaType type) {
			Preconditions.checkNotNull(type);
			this.type = type;
		}

		@Override
		public boolean apply(@Nullable MediaItem input) {
			return input != null && type.equals(input.getType());
		}
	}
}
