/*
 * Top-level shape of the content structure JSON: the "DoAppApp" object fills the header and the
 * "Category" array fills the categories. Either field stays null when its key is absent.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentStructure {
	
	@Expose
	@SerializedName("DoAppApp")
	private AppData header;
	
	@Expose
	@SerializedName("Category")
	private List<Category> categories;
	
	public AppData getAppData(){
		return header;
	}
	
	public List<Category> getCategories() {
		return categories;
	}

	@Override
	public String toString(){
		return MoreObjects.toStringHelper(this).add("header", header).add("categories", categories).toString();
	}
}
