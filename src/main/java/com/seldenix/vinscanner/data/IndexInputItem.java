/*
 * Describes one input term for an index query: an index id, a term-node type name, a server item
 * id and a term-node value. IndexSelection holds a list of these. Four constructors fill different
 * subsets of the fields, and any field a constructor skips keeps its Java default: 0 for indexId
 * and null for the strings.
 */
package com.seldenix.vinscanner.data;

public class IndexInputItem {

	public int indexId;
	public String indexTermNodeTypeName;
	public String serverItemId;
	public String indexTermNodeValue;
	
	public IndexInputItem() {
		super();
	}

	public IndexInputItem(int indexId,
			String indexTermNodeTypeName,
			String serverItemId,
			String indexTermNodeValue) {
		super();
		this.indexId = indexId;
		this.indexTermNodeTypeName = indexTermNodeTypeName;
		this.serverItemId = serverItemId;
		this.indexTermNodeValue = indexTermNodeValue;
	}
	
	/**
	 * Copies from a NavigationItem: navigationId becomes indexId and value becomes
	 * indexTermNodeValue, while itemValue is not used. For example, an item with navigationId 7
	 * and value "X" gives indexId 7 and indexTermNodeValue "X".
	 */
	public IndexInputItem(NavigationItem item, String indexTermNodeTypeName) {
		super();
		this.indexId = item.getNavigationId();
		this.indexTermNodeTypeName = indexTermNodeTypeName;
		this.serverItemId = item.getServerItemId();
		this.indexTermNodeValue = item.getValue();
	}

	/**
	 * The value comes before the type name here, unlike the four-argument constructor. indexId
	 * stays 0 unless setIndexId is called afterwards.
	 */
	public IndexInputItem(String serverItemId,
			String indexTermNodeValue, String indexTermNodeTypeName) {

		super();
		this.serverItemId = serverItemId;
		this.indexTermNodeValue = indexTermNodeValue;
		this.indexTermNodeTypeName = indexTermNodeTypeName;
	}
	/**
	 * Sets only the server item id and the type name, so indexId stays 0 and indexTermNodeValue
	 * stays null.
	 */
	public IndexInputItem(String serverItemId,
			 String indexTermNodeTypeName) {

		super();
		this.indexTermNodeTypeName = indexTermNodeTypeName;
		this.serverItemId = serverItemId;
	}
	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getIndexTermNodeTypeName() {
		return indexTermNodeTypeName;
	}

	public void setIndexTermNodeTypeName(String indexTermNodeTypeName) {
		this.indexTermNodeTypeName = indexTermNodeTypeName;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public String getIndexTermNodeValue() {
		return indexTermNodeValue;
	}

	public void setIndexTermNodeValue(String indexTermNodeValue) {
		this.indexTermNodeValue = indexTermNodeValue;
	}

	@Override
	public String toString() {
		return "IndexInputItem [indexId=" + indexId
				+ ", indexTermNodeTypeName=" + indexTermNodeTypeName
				+ ", serverItemId=" + serverItemId + ", indexTermNodeValue="
				+ indexTermNodeValue + "]";
	}
	
	
}
