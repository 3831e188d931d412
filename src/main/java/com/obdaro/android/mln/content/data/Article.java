/*
 * Defines the article contract and the media model nested in it. An article carries a list of
 * MediaItem groups, and each group is a list of MediaEntry objects. All of these are filled from
 * JSON through Gson's @Expose and @SerializedName fields. MediaItem and MediaEntry also implement
 * Parcelable, so each writeToParcel and its CREATOR must write and read the same fields in the
 * same order. ArticleGsonTypeAdapter is the Gson hook that turns a JSON element into an
 * ArticleData and keeps the raw JSON text on it.
 */
package com.obdaro.android.mln.content.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obdaro.android.mln.content.Shareable;
import com.obdaro.android.mln.web.browser.WebBrowserActivity;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public interface Article extends Serializable, Shareable {

	public String getAuthor();
	public String getGuid();
	public String getTitle();
	public String getPubDate();
	public Optional<Long> getPubEpoch();
	public String getLink();
	public String getContent();
	public String getContentWithoutHTML();
	public List<MediaItem> getMedia();
	/**
	 * In ArticleData this matches items whose type equals any of the given types. An empty
	 * argument list matches nothing, and a null media list gives an empty result, so the result is
	 * never null.
	 */
	public @Nonnull Iterable<MediaItem> getMedia(MediaItem.MediaType ... type);
	public MediaItem.MediaType getPrimaryMediaType();
	public String getThumbnailImage();

	public void setGuid(String guid);
	public void setTitle(String title);
	public void setPubDate(String pubDate);
	public void setLink(String link);
	public void setContent(String content);
	public void setMedia(List<MediaItem> media);
	/**
	 * Holds the text of the JSON element the article was parsed from, as set by
	 * ArticleGsonTypeAdapter. It stays null unless setRawJson is called.
	 */
	public String getRawJson();
	public void setRawJson(String json);
	
	public boolean hasImage();//a specific convenience method
	public boolean hasMultipleImages();//a specific convenience method
	public boolean hasMultimedia();//a specific convenience method
	public boolean hasVideoMedia();
	public boolean hasAudioMedia();

	/**
	 * A media item is itself the list of its entries, and its first entry decides its type.
	 */
	public static class MediaItem extends ArrayList<MediaEntry> implements Parcelable {
		
		@Expose
		private int order;//the sorting order
		@Expose
		private MediaType type;
		
		public enum MediaType {
			IMAGE,
			VIDEO,
			AUDIO
		}

		/**
		 * Returns an immutable snapshot, so later changes to the item do not show through it.
		 * ImmutableList.copyOf throws NullPointerException if any entry is null.
		 */
		public List<MediaEntry> getEntries() {
			return ImmutableList.copyOf(this);
		}

		/**
		 * Returns null when the item has no entries.
		 */
		public MediaEntry getEntry() {
			return Iterables.getFirst(this, null);
		}

		public int getOrder() {
			return this.order;
		}

		/**
		 * The first entry's class wins and is stored back into type, so a later writeToParcel
		 * carries it. For example, entries with class "video" then "image" give VIDEO. With no
		 * entries, the stored type from JSON or a parcel is returned, which may be null.
		 */
		public MediaType getType() {
			MediaEntry entry = getEntry();
			if (entry != null) {
				this.type = entry.getMediaClass();
			}
			return this.type;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the entries, then a 0/1 flag for a null type, then order; createFromParcel
			// must read in exactly this order. The stored type field is written, not getType(), so
			// it reflects whatever was last stored.
			dest.writeTypedList(this);
			// A null enum has no name to write, so the flag records its absence.
			if (this.type == null) {
				dest.writeInt(0);
			} else {
				dest.writeInt(1);
				dest.writeString(this.type.name());
			}
			dest.writeInt(this.order);
		}

		public static final Creator<MediaItem> CREATOR = new Creator<Article.MediaItem>() {

			@Override
			public MediaItem createFromParcel(Parcel source) {
				MediaItem item = new MediaItem();
				// The new item is itself the list, so readTypedList fills it with entries
				// directly.
				source.readTypedList(item, MediaEntry.CREATOR);
				if (source.readInt() == 1) {
					// MediaType.valueOf throws IllegalArgumentException if the stored name matches
					// no constant.
					item.type = MediaType.valueOf(source.readString());
				} else {
					item.type = null;
				}
				item.order = source.readInt();
				
				return item;
			}

			@Override
			public MediaItem[] newArray(int size) {
				return new MediaItem[size];
			}
		};
	}
	
	public static class MediaEntry implements Parcelable, Shareable {
		
		@Expose
		private String url;
		@Expose
		private String type;
		@Expose
		private String credit;
		@Expose
		private String description;
		/**
		 * "class" is a Java keyword and cannot be a field name, so the JSON key is mapped here.
		 * The raw string is kept, and getMediaClass turns it into the enum.
		 */
		@Expose
		@SerializedName("class")
		private String mediaClass;
		@Expose
		private String bitrate;
		@Expose
		private Location location;
		@Expose
		private String title;
		@Expose
		private Integer width;
		@Expose
		private Integer height;
		@Expose
		private String videoId;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	    /**
	     * Returns the JSON "type" field. The enum media kind comes from getMediaClass instead.
	     */
	    public String getMimeType() {
	        return type;
	    }

		public void setType(String type) {
			this.type = type;
		}

		public String getCredit() {
			return credit;
		}

		public void setCredit(String credit) {
			this.credit = credit;
		}
		
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getVideoId() {
			return videoId;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Matches the raw class string against enum names ignoring case. A null or unrecognised
		 * value falls back to IMAGE: "Video" gives VIDEO, while "podcast" or null gives IMAGE.
		 */
		public MediaItem.MediaType getMediaClass() {
			MediaItem.MediaType type=MediaItem.MediaType.IMAGE;//a sane default
			for(MediaItem.MediaType myType:MediaItem.MediaType.values()){
				if(myType.name().equalsIgnoreCase(mediaClass)){
					type=myType;
					break;
				}
			}
			return type;
		}
		
		/**
		 * Throws NullPointerException for a null type because of type.name().
		 */
		public void setMediaClass(MediaItem.MediaType type){
			mediaClass=type.name();
		}

		/**
		 * Entries return null for both share values; only the article supplies them.
		 */
		@Override
		public String getShareLink() {
			return null;
		}

		@Override
		public String getShareTitle() {
			return null;
		}
		
		/**
		 * Throws NullPointerException when the entry has no videoId. It first builds a vnd.youtube
		 * intent. If no installed activity resolves it, it falls back to opening the entry's url
		 * in WebBrowserActivity.
		 */
		public static Intent getYouTubeIntent(Context context, MediaEntry entry){
			Preconditions.checkNotNull(entry.videoId);
			String vid = entry.getVideoId();
			Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + vid));
			ResolveInfo resolved = context.getPackageManager().resolveActivity(videoIntent, 0);
			if (resolved == null) {
				String url = entry.url;
				videoIntent = new Intent(context, WebBrowserActivity.class);
				videoIntent.setData(Uri.parse(url));
			}
			return videoIntent;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
			// writeValue tags each value with its type, so null fields survive the round trip.
			// CREATOR reads the same eleven fields back in this exact order.
			dest.writeValue(this.url);
			dest.writeValue(this.type);
			dest.writeValue(this.credit);
			dest.writeValue(this.description);
			dest.writeValue(this.mediaClass);
			dest.writeValue(this.bitrate);
			dest.writeValue(this.location);
			dest.writeValue(this.title);
			dest.writeValue(this.width);
			dest.writeValue(this.height);
			dest.writeValue(this.videoId);
			
		}
		
		public static final Creator<MediaEntry> CREATOR = new Creator<Article.MediaEntry>() {

			@Override
			public MediaEntry createFromParcel(Parcel source) {
				
				MediaEntry entry = new MediaEntry();
				
				// Each cast must match the type written at the same position in writeToParcel, or
				// a ClassCastException follows.
				entry.url = (String) source.readValue(null);
				entry.type = (String) source.readValue(null);
				entry.credit = (String) source.readValue(null);
				entry.description = (String) source.readValue(null);
				entry.mediaClass = (String) source.readValue(null);
				entry.bitrate = (String) source.readValue(null);
				entry.location = (Location) source.readValue(null);
				entry.title = (String) source.readValue(null);
				entry.width = (Integer) source.readValue(null);
				entry.height = (Integer) source.readValue(null);
				entry.videoId = (String) source.readValue(null);
				
				return entry;
			}

			@Override
			public MediaEntry[] newArray(int size) {
				return new MediaEntry[size];
			}
		};
	}

	/**
	 * Gson can only build the interface type Article through an adapter like this one, which hands
	 * the work to ArticleData.
	 */
	public static class ArticleGsonTypeAdapter implements JsonDeserializer<Article> {

		@Override
		public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// Asking for ArticleData.class rather than Article keeps Gson from calling this
			// adapter again on the same element.
			ArticleData result = context.deserialize(json, ArticleData.class);
			// json.toString() gives compact JSON text of the whole element.
			result.setRawJson(json.toString());
			return result;
		}

	}
}
