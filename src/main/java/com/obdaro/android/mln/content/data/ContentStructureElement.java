/*
 * Base for category-like JSON elements, whose fields are all strings. Getters parse order to an
 * int, using -1 when absent, and treat live as true only for exactly "1". compareTo sorts by order
 * and then by id, and each subclass defines how two elements with the same id merge.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public abstract class ContentStructureElement<T extends ContentStructureElement> implements Serializable, Comparable<T> {

	@Expose
	protected String name;
	
	@Expose
	protected String order;
	
	@Expose
	protected String id;
	
	@Expose
	protected String live;
	
	@Expose
	protected String image;
	

	public String getName(){
		return name;
	}

	public int getOrder(){
		// Throws NumberFormatException when order is present but not an integer.
		return Integer.parseInt(MoreObjects.firstNonNull(order, "-1"));
	}
	
	public String getId(){
		return id;
	}
	
	public boolean isLive(){
		return stringIsTrue(live);
	}
	
	public String getImageUrl(){
		return image;
	}
	
	protected static boolean stringIsTrue(String s){
		return "1".equals(s);
	}

	@Override
	public int compareTo(T another) {
		// Elements with equal order are sorted by id, and a null id there throws
		// NullPointerException.
		return ComparisonChain.start()
				.compare(this.getOrder(), another.getOrder())
				.compare(this.getId(), another.getId())
				.result();
	}

	public abstract T merge(T other);
}
