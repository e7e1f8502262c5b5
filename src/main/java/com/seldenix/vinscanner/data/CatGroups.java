/*
 * Wraps a list of CatGroup entries under the catGroup property. PartHistory holds one of these,
 * and the list stays null until it is set.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class CatGroups {

	public List<CatGroup> catGroup;

	public CatGroups() {
		super();
	}

	public CatGroups(List<CatGroup> catGroup) {
		super();
		this.catGroup = catGroup;
	}

	public List<CatGroup> getCatGroup() {
		return catGroup;
	}

	public void setCatGroup(List<CatGroup> catGroup) {
		this.catGroup = catGroup;
	}

	@Override
	public String toString() {
		return "CatGroups [catGroup=" + catGroup + "]";
	}
	
	
}
