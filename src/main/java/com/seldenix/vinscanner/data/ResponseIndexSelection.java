/*
 * Carries one index selection as five string identifiers plus the navigation items attached to it.
 * Values are set through the constructor, the setters or the public fields, and toString prints
 * them all.
 */
package com.seldenix.vinscanner.data;

public class ResponseIndexSelection {
	/**
	 * The fields are public, so direct writes and the setters change the same state; nothing here
	 * validates or copies values.
	 */
	public String indexId;
	public String indexLevelId;
	public String indexLevelSelectionId;
	public String indexLevelServerItemId;
	public String indexLevelValue;
	/**
	 * Printed in toString through its own toString, or as null when unset.
	 */
	public NavigationItems navigationItems;

	/**
	 * Leaves every field null, so callers that use it must fill the fields before reading them.
	 */
	public ResponseIndexSelection() {
	}

	/**
	 * The first five arguments are all Strings, so swapping two of them still compiles and
	 * silently stores values in the wrong fields.
	 */
	public ResponseIndexSelection(String indexId, String indexLevelId,
			String indexLevelSelectionId, String indexLevelServerItemId,
			String indexLevelValue, NavigationItems navigationItems) {
		this.indexId = indexId;
		this.indexLevelId = indexLevelId;
		this.indexLevelSelectionId = indexLevelSelectionId;
		this.indexLevelServerItemId = indexLevelServerItemId;
		this.indexLevelValue = indexLevelValue;
		this.navigationItems = navigationItems;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getIndexLevelId() {
		return indexLevelId;
	}

	public void setIndexLevelId(String indexLevelId) {
		this.indexLevelId = indexLevelId;
	}

	public String getIndexLevelSelectionId() {
		return indexLevelSelectionId;
	}

	public void setIndexLevelSelectionId(String indexLevelSelectionId) {
		this.indexLevelSelectionId = indexLevelSelectionId;
	}

	public String getIndexLevelServerItemId() {
		return indexLevelServerItemId;
	}

	public void setIndexLevelServerItemId(String indexLevelServerItemId) {
		this.indexLevelServerItemId = indexLevelServerItemId;
	}

	public String getIndexLevelValue() {
		return indexLevelValue;
	}

	public void setIndexLevelValue(String indexLevelValue) {
		this.indexLevelValue = indexLevelValue;
	}

	public NavigationItems getNavigationItems() {
		return navigationItems;
	}

	public void setNavigationItems(NavigationItems navigationItems) {
		this.navigationItems = navigationItems;
	}

	@Override
	public String toString() {
		return "ResponseIndexSelection [indexId=" + indexId
				+ ", indexLevelId=" + indexLevelId
				+ ", indexLevelSelectionId=" + indexLevelSelectionId
				+ ", indexLevelServerItemId=" + indexLevelServerItemId
				+ ", indexLevelValue=" + indexLevelValue + ", navigationItems="
				+ navigationItems + "]";
	}
}
