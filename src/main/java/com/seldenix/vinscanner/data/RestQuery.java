/*
 * Wraps a list of IndexSelection entries stored by reference.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class RestQuery {

	/**
	 * Package-private, so code outside this package reaches it only through the accessors; their
	 * parameter indexIds is this same list.
	 */
	List<IndexSelection> indexSelection;

	public RestQuery() {
	}

	public RestQuery(List<IndexSelection> indexIds) {
		this.indexSelection = indexIds;
	}

	public List<IndexSelection> getIndexSelection() {
		return indexSelection;
	}

	public void setIndexSelection(List<IndexSelection> indexIds) {
		this.indexSelection = indexIds;
	}

	@Override
	public String toString() {
		return "RestQuery [indexSelection=" + indexSelection + "]";
	}
}
