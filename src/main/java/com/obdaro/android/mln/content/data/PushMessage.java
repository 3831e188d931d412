/*
 * Parses the two JSON strings of a push message, content and attributes, with the app's shared
 * Gson instance. This happens once, in the constructor, and the getters only return the parsed
 * objects.
 */
package com.obdaro.android.mln.content.data;

import com.obdaro.android.tools.data.DataUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class PushMessage {
	
	private Content content;
	private Attributes attributes;
	
	/**
	 * A null JSON string makes Gson return null, so either getter may return null. Malformed JSON
	 * throws JsonSyntaxException from Gson.
	 */
	public PushMessage(String content, String attributes) throws IOException {
		Gson gson = DataUtils.gson();
		this.content = gson.fromJson(content, Content.class);
		this.attributes = gson.fromJson(attributes, Attributes.class);
	}
	
	public Content getContent() {
		return content;
	}
	
	public Attributes getAttributes() {
		return attributes;
	}
	
	public static class Content {
		@Expose
		private String title;
		@Expose
		@SerializedName("image_url")
		private String imageUrl;
		
		
		public String getTitle() {
			return title;
		}
		
		public String getImageUrl() {
			return imageUrl;
		}
	}
	
	public static class Attributes {
		@Expose
		private String sound;
		@Expose
		private String url;
		@Expose
		private String uuid;
		/**
		 * The version bounds are kept as raw strings and are not parsed here.
		 */
		@Expose
		@SerializedName("min_version")
		private String minVersion;
		@Expose
		@SerializedName("max_version")
		private String maxVersion;
		
		
		public String getSound() {
			return sound;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public String getMinVersion() {
			return minVersion;
		}
		
		public String getMaxVersion() {
			return maxVersion;
		}
	}

}
