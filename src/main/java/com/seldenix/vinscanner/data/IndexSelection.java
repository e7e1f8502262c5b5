/*
 * Groups the inputs for one index: its id, the input items supplied for it and the selections made
 * at each of its levels. IndexSelectionItems collects these into a list. Both lists are stored by
 * reference as passed in, so later changes a caller makes to a passed list show up through the
 * getters.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class IndexSelection {

	public int indexId;
	public List<IndexInputItem> indexInputItem;
	public List<IndexLevelSelection> indexLevelSelection;
	
	public IndexSelection() {
		super();
	}

	public IndexSelection(int indexId,
			List<IndexInputItem> indexInputItem,
			List<IndexLevelSelection> indexLevelSelection) {
		super();
		this.indexId = indexId;
		this.indexInputItem = indexInputItem;
		this.indexLevelSelection = indexLevelSelection;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public List<IndexInputItem> getIndexInputItem() {
		return indexInputItem;
	}

	public void setIndexInputItem(List<IndexInputItem> indexInputItem) {
		this.indexInputItem = indexInputItem;
	}

	public List<IndexLevelSelection> getIndexLevelSelection() {
		return indexLevelSelection;
	}

	public void setIndexLevelSelection(
			List<IndexLevelSelection> indexLevelSelection) {
		this.indexLevelSelection = indexLevelSelection;
	}

	@Override
	public String toString() {
		return "IndexSelection [indexId=" + indexId + ", indexInputItem="
				+ indexInputItem + ", indexLevelSelection="
				+ indexLevelSelection + "]";
	}
	
	

	
}
