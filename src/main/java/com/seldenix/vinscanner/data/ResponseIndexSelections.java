/*
 * Wraps a list of index selections. The list is stored by reference, so later changes the caller
 * makes to it show through here.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class ResponseIndexSelections {
	public List<ResponseIndexSelection> indexSelection;
	
	/**
	 * Leaves the list null.
	 */
	public ResponseIndexSelections() {}

	public ResponseIndexSelections(List<ResponseIndexSelection> indexSelection) {
		this.indexSelection = indexSelection;
	}

	public List<ResponseIndexSelection> getIndexSelection() {
		return indexSelection;
	}

	public void setIndexSelection(List<ResponseIndexSelection> indexSelection) {
		this.indexSelection = indexSelection;
	}

	@Override
	public String toString() {
		return "ResponseIndexSelections [indexSelection=" + indexSelection
				+ "]";
	}
}
