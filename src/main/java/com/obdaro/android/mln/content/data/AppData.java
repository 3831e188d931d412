package com.obdaro.android.mln.content.data;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The "DoAppApp" header that comes with the settings and the content structure: the app's id,
 * name, link id and when it was last modified.
 */
public class AppData implements Serializable {

	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String linkid;
	/**
	 * Kept as the raw string sent; nothing here parses it as a date.
	 */
	@Expose
	private String modified;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLinkId() {
		return linkid;
	}

	public String getModified() {
		return modified;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("name", name)
				.add("linkid", linkid).add("modified", modified).toString();
	}
}
