/*
 * Describes a content category parsed from JSON, with its list of subcategories. The raw type
 * string is mapped to int constants. The first call to getSubcategories links each child back to
 * this category. merge folds another category with the same id into this one: it takes the other's
 * non-empty values and merges subcategories present in both.
 */
package com.obdaro.android.mln.content.data;

import com.obdaro.android.mln.content.Subcategories;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category extends ContentStructureElement<Category> {

    public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_REGULAR = 1;
	public static final int TYPE_BREAKING_NEWS = 2;
	public static final int TYPE_PUSH = 5;
	
	
	@Expose
	@SerializedName("category_type_id")
	private String type;

	@Expose
	@SerializedName("do_app_app_id")
	private String doAppAppId;
	
	@Expose
	@SerializedName("Subcategory")
	private List<Subcategory> subcategories;

	/**
	 * Makes sure the parent links are set only once.
	 */
	private boolean childrenParentSet = false;

	public int getType(){
		// A null type becomes "-1", giving TYPE_UNKNOWN. Only "5", "2" and "-1" are special, so
		// "1" or any other string such as "3" gives TYPE_REGULAR.
		switch (MoreObjects.firstNonNull(type, String.valueOf(TYPE_UNKNOWN))) {
		case "5":
			return TYPE_PUSH;
		case "2":
			return TYPE_BREAKING_NEWS;
		case "-1":
			return TYPE_UNKNOWN;
		default:
			return TYPE_REGULAR;
		}
	}
	
	public String getDoAppAppId(){
		return doAppAppId;
	}
	
	public List<Subcategory> getSubcategories(){
		// A missing list becomes an immutable empty list, so callers never get null.
		if(subcategories == null){
			subcategories = ImmutableList.of();
		}
		if(!childrenParentSet && !subcategories.isEmpty()){
			for(Subcategory s:subcategories){
				s.setParent(this);
			}
			childrenParentSet = true;
		}
		return subcategories;
	}
	
	public Optional<Subcategory> getChildById(String id){
		return Iterables.tryFind(getSubcategories(), Subcategories.getIdPredicate(id));
	}
	
	public boolean hasSubcategories(){
		return !getSubcategories().isEmpty();
	}
	
	/**
	 * Push categories count as live whatever their live flag says.
	 */
	@Override
	public boolean isLive() {
		return super.isLive() || getType() == Category.TYPE_PUSH;
	}
	
	@Override
	public String toString(){
		return MoreObjects.toStringHelper(this)
				.add("name", getName())
				.add("order", getOrder())
				.add("id", getId())
				.add("live", isLive())
				.add("type", type)
				.add("doAppAppId", doAppAppId)
				.add("subcategories", subcategories)
				.toString();
	}
	
	@Override
	public boolean equals(Object o){
		boolean equal = false;
		if(o instanceof Category){
			Category that = (Category)o;
			equal = Objects.equal(this.getId(), that.getId());
		}
		return equal;
	}
	
	/**
	 * Throws NullPointerException when the id is null.
	 */
	@Override
	public int hashCode(){
		return this.getId().hashCode();
	}

	@Override
	public Category merge(Category subordinate) {
		// Both categories must share the same id; a null id on the other category throws
		// NullPointerException.
		Preconditions.checkNotNull(subordinate);
		Preconditions.checkArgument(subordinate.getId().equals(this.getId()));
		if (subordinate != this) {
			// Always use the most lax setting
			live = !(!isLive() && !subordinate.isLive()) ? "1" : "0";
			name = Strings.isNullOrEmpty(subordinate.getName()) ? getName() : subordinate.getName();
			// The other's order wins only when it is 0 or more. Its type wins only when it is
			// above 0, so TYPE_UNKNOWN (-1) never overrides.
			order = Integer.toString(subordinate.getOrder() < 0 ?  getOrder(): subordinate.getOrder());
			type = Integer.toString(subordinate.getType() <= 0 ? getType() : subordinate.getType());
			image = Strings.isNullOrEmpty(subordinate.getImageUrl()) ? getImageUrl() : subordinate.getImageUrl();
			List<Subcategory> thisSubcats = getSubcategories();
			// Only subcategories present in both lists are merged, found through indexOf. Ones
			// that exist only in the other category are not added.
			if (!thisSubcats.isEmpty()) {
				List<Subcategory> subordinateSubcats = subordinate.getSubcategories();
				if (!subordinateSubcats.isEmpty()) {
					for (Subcategory subcat : thisSubcats) {
						int index = subordinateSubcats.indexOf(subcat);
						if (index >= 0) {
							Subcategory subordinateSubcat = subordinateSubcats.get(index);
							
							subcat.merge(subordinateSubcat);
						}
					}
				}
			}
			
		}
		return this;
	}
}
