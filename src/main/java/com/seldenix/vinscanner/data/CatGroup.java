/*
 * Pairs one vehicle category with its groups and serves as one element of a CatGroups list. Public
 * fields, getters and setters, and an empty constructor let it be built first and filled
 * afterwards.
 */
package com.seldenix.vinscanner.data;

public class CatGroup {

	public VehCategory category;
	public VehGroups groups;

	public CatGroup() {
		super();
	}

	public CatGroup(VehCategory category, VehGroups groups) {
		super();
		this.category = category;
		this.groups = groups;
	}

	public VehCategory getCategory() {
		return category;
	}

	public void setCategory(VehCategory category) {
		this.category = category;
	}

	public VehGroups getGroups() {
		return groups;
	}

	public void setGroups(VehGroups groups) {
		this.groups = groups;
	}

	@Override
	public String toString() {
		return "CatGroup [category=" + category + ", groups=" + groups + "]";
	}
	
	

}
