/*
 * Ties an index level id to the SelectItems chosen at that level, as one element of
 * IndexSelection's indexLevelSelection list.
 */
package com.seldenix.vinscanner.data;

public class IndexLevelSelection {

	/**
	 * Unlike the other data types shown, these fields are package-private, so code outside the
	 * package reaches them only through the getters and setters.
	 */
	int indexLevelId;
	SelectItems selectItems;

	public IndexLevelSelection() {
		super();
	}

	public IndexLevelSelection(int indexLevelId, SelectItems selectItems) {
		super();
		this.indexLevelId = indexLevelId;
		this.selectItems = selectItems;
	}

	public int getIndexLevelId() {
		return indexLevelId;
	}

	public void setIndexLevelId(int indexLevelId) {
		this.indexLevelId = indexLevelId;
	}

	public SelectItems getSelectItems() {
		return selectItems;
	}

	public void setSelectItems(SelectItems selectItems) {
		this.selectItems = selectItems;
	}

	@Override
	public String toString() {
		return "IndexLevelSelection [indexLevelId=" + indexLevelId
				+ ", selectItems=" + selectItems + "]";
	}
	
	

}
