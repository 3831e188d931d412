/*
 * Describes one subcategory of the content structure as read from JSON by Gson, holding its path,
 * device tags, raw type id and metered flag, plus a parent Category that is set separately. Device
 * support is computed lazily: supportsDevice turns the "Device" tag list into a bitmask the first
 * time it is asked, caches it in supportedDevices, and then tests one bit. merge folds a second
 * copy with the same id into this one, field by field, and returns this instance. Equality and
 * hashing depend on the id alone.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subcategory extends ContentStructureElement<Subcategory> {

	/**
	 * Each device has a bit flag paired with its tag text: iphone 0x1, android 0x2, ipad 0x4, so a
	 * subcategory listing android and ipad gets mask 6.
	 */
	public static int		SUPPORTS_IPHONE	      = 0x1;
	public static String	SUPPORTS_IPHONE_TAG	  = "iphone";
	public static int		SUPPORTS_ANDROID	  = 0x2;
	public static String	SUPPORTS_ANDROID_TAG  = "android";
	public static int		SUPPORTS_IPAD	      = 0x4;
	public static String	SUPPORTS_IPAD_TAG	  = "ipad";


	@Expose private String					path;
	@Expose @SerializedName("Device") private  List<String>	devices;
	@Expose @SerializedName("subcategory_type_id") private  String					type;
	@Expose private String							metered				= "0";
	/**
	 * 0xFFFFFFFF is -1 as an int and marks the mask as not yet computed; supportsDevice replaces
	 * it on first use.
	 */
	@Expose private  int							supportedDevices	= 0xFFFFFFFF;
	private Category	parent;

	public String getPath() {
		return path;
	}

	public List<String> getDevices() {
		return devices;
	}

	/**
	 * The raw id string is kept, and it is mapped to an enum value on every call, so unknown or
	 * missing ids come back as UNKNOWN.
	 */
	public SubcategoryType getType() {
		return SubcategoryType.getType(type);
	}

	public boolean isMetered() {
		return stringIsTrue(metered);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
		              .add("id", getId())
		              .add("name", getName())
		              .add("order", getOrder())
		              .add("live", isLive())
		              .add("path", path)
		              .add("devices", devices)
		              .add("type", type)
		              .add("metered", isMetered())
		              .toString();
	}

	@Override
	public boolean equals(final Object o) {
		// Only ids are compared, so two copies of the same subcategory with different contents are
		// equal, which matches hashCode below.
		return o != null && o instanceof Subcategory && Objects.equal(getId(), ((Subcategory) o).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	public enum SubcategoryType {
		ARTICLE,
		VIDEO,
		AUDIO_STREAM,
		TRAFFIC,
		RADAR,
		WEB_VIEW,
		SLIDESHOW,
		MULTI_SLIDESHOW,
		WEATHER,
		ARTICLE_STREAM,
		PUSH,
		UGC,
		UNKNOWN;

		/**
		 * Several ids can share one value: "1" and "14" both give ARTICLE, and "5" and "26" both
		 * give SLIDESHOW; null and any id not listed give UNKNOWN.
		 */
		public static SubcategoryType getType(final String type) {
			final SubcategoryType subcategoryType;
			if (type == null) {
				subcategoryType = UNKNOWN;
			} else {
				switch (type) {
					case "1":
					case "14":
						subcategoryType = ARTICLE;
						break;
					case "2":
						subcategoryType = VIDEO;
						break;
					case "11":
						subcategoryType = AUDIO_STREAM;
						break;
					case "16":
						subcategoryType = TRAFFIC;
						break;
					case "30":
						subcategoryType = RADAR;
						break;
					case "15":
						subcategoryType = WEB_VIEW;
						break;
					case "26":
					case "5":
						subcategoryType = SLIDESHOW;
						break;
					case "17":
						subcategoryType = MULTI_SLIDESHOW;
						break;
					case "19":
						subcategoryType = UGC;
						break;
					case "28":
						subcategoryType = WEATHER;
						break;
					case "31":
						subcategoryType = ARTICLE_STREAM;
						break;
					case "35":
						subcategoryType = PUSH;
						break;
					default:
						subcategoryType = UNKNOWN;
						break;
				}
			}

			return subcategoryType;
		}

		/**
		 * A null type fails at the switch with a NullPointerException rather than falling to
		 * "Unknown".
		 */
		public static String getDisplayableName(final Subcategory.SubcategoryType type) {
			String catDesc;
			switch (type) {
				case ARTICLE:
					catDesc = "Article";
					break;
				case VIDEO:
					catDesc = "Video";
					break;
				case AUDIO_STREAM:
					catDesc = "Audio Stream";
					break;
				case TRAFFIC:
					catDesc = "Traffic";
					break;
				case RADAR:
					catDesc = "Radar";
					break;
				case WEB_VIEW:
					catDesc = "Web View";
					break;
				case SLIDESHOW:
					catDesc = "Image Gallery";
					break;
				case MULTI_SLIDESHOW:
					catDesc = "Multi Gallery";
					break;
				case WEATHER:
					catDesc = "Weather";
					break;
				case ARTICLE_STREAM:
					catDesc = "Article Stream";
					break;
				case PUSH:
					catDesc = "Push";
					break;
				case UGC:
					catDesc = "UGC";
					break;
				case UNKNOWN:
				default:
					catDesc = "Unknown";
					break;
			}
			return catDesc;
		}
	}

	public void setParent(final Category category) {
		this.parent = category;
	}

	public Category getParent() {
		return this.parent;
	}

	/**
	 * The mask is built from devices only while it still holds the -1 sentinel; later changes to
	 * devices are not seen once a real mask is cached.
	 */
	public boolean supportsDevice(final String deviceName) {
		if (supportedDevices == 0xFFFFFFFF) {
			supportedDevices = convertDevicesToMask(devices);
		}
		return this.resolveDeviceSupportFromMask(deviceName);
	}

	/**
	 * Checks the device bitmask for the given device name.
	 *
	 * @param deviceName : iphone, ipad, android
	 *
	 * @return true if we support this, false otherwise
	 */
	private boolean resolveDeviceSupportFromMask(final String deviceName) {

		// Only the three known tags are tested, matched exactly, so any other name, including
		// null, returns false.
		boolean supports = false;
		if (SUPPORTS_ANDROID_TAG.equals(deviceName)) {
			if (supports || (supportedDevices & SUPPORTS_ANDROID) != 0) {
				supports = true;
			}
		} else if (SUPPORTS_IPHONE_TAG.equals(deviceName)) {
			if (supports || (supportedDevices & SUPPORTS_IPHONE) != 0) {
				supports = true;
			}
		} else if (SUPPORTS_IPAD_TAG.equals(deviceName)) {
			if (supports || (supportedDevices & SUPPORTS_IPAD) != 0) {
				supports = true;
			}
		}
		return supports;
	}

	/**
	 * Tags are matched exactly, and unrecognised tags add no bits, so a missing, empty or
	 * unrecognised list yields 0, which supports no device.
	 */
	private int convertDevicesToMask(final List<String> devices) {
		int bitmask = 0;
		if (devices != null && !devices.isEmpty()) {
			if (devices.contains(SUPPORTS_IPHONE_TAG)) {
				bitmask |= SUPPORTS_IPHONE;
			}
			if (devices.contains(SUPPORTS_ANDROID_TAG)) {
				bitmask |= SUPPORTS_ANDROID;
			}
			if (devices.contains(SUPPORTS_IPAD_TAG)) {
				bitmask |= SUPPORTS_IPAD;
			}
		}
		return bitmask;
	}

	@Override
	public Subcategory merge(Subcategory subordinate) {
		// The subordinate must be non-null and have an equal id; merging an object with itself
		// changes nothing.
		Preconditions.checkNotNull(subordinate);
		Preconditions.checkArgument(subordinate.id.equals(this.id));
		if (subordinate != this) {
			image = subordinate.image == null ? this.image : subordinate.image;
			// Live and metered are ORed, so a "1" on either side wins.
			live = this.isLive() || subordinate.isLive() ? "1" : "0";
			name = subordinate.name == null ? this.name : subordinate.name;
			// A negative order on the subordinate keeps this order.
			order = subordinate.getOrder() < 0 ? this.order : subordinate.order;
			// The parent is replaced only when the subordinate has a non-null parent that differs
			// from the current one.
			parent = subordinate.parent == null || Objects.equal(subordinate.parent,this.getParent())? this.parent:subordinate.parent;
			path = subordinate.path == null ? this.path : subordinate.path;
			// Values of 0 or below are ignored, which covers both an empty mask and the -1
			// sentinel; for example, a subordinate mask of 2 replaces this mask, but -1 leaves it
			// unchanged.
			supportedDevices = subordinate.supportedDevices <= 0 ? this.supportedDevices : subordinate.supportedDevices;
			// A subordinate type that maps to UNKNOWN never overwrites a known type.
			type = subordinate.type == null || SubcategoryType.UNKNOWN.equals(SubcategoryType.getType(subordinate.type)) ? this.type: subordinate.type;
			metered = this.isMetered() || subordinate.isMetered() ? "1" : "0";
		}

		return this;
	}
}
