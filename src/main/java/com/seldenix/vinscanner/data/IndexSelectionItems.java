/*
 * Wraps the list of IndexSelection entries under the indexSelection property.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class IndexSelectionItems {

	public List<IndexSelection> indexSelection;

	public IndexSelectionItems() {
		super();
	}

	public IndexSelectionItems(List<IndexSelection> indexSelection) {
		super();
		this.indexSelection = indexSelection;
	}

	public List<IndexSelection> getIndexSelection() {
		return indexSelection;
	}

	public void setIndexSelection(List<IndexSelection> indexSelection) {
		this.indexSelection = indexSelection;
	}

	@Override
	public String toString() {
		// The output is labelled VINRestQuery rather than with the class name, so log lines for
		// this type show that label.
		return "VINRestQuery [indexSelection=" + indexSelection + "]";
	}
	
	
	
}
