/*
 * Holds a navigation reply for one catalog index: the catalog and index ids, the requested index
 * level with its name, a term level string, and the index selections. Every field is public and
 * has a matching getter and setter. The empty constructor lets the object be created first and
 * filled afterwards. toString prints all six fields in declaration order for logging.
 */
package com.seldenix.vinscanner.data;

public class NavigationResponse {

	public int catalogId;
	public int catalogIndexId;
	/**
	 * requestedIndexLevel is numeric, while requestedIndexLevelName carries its text label.
	 * Nothing here checks that the two agree.
	 */
	public int requestedIndexLevel;
	/**
	 * termLevel is a string, unlike the numeric requestedIndexLevel, and it is neither compared
	 * nor converted here.
	 */
	public String termLevel;
	public String requestedIndexLevelName;
	/**
	 * Stays null when the no-argument constructor is used, so callers reading it must expect null
	 * until it is set.
	 */
	public ResponseIndexSelections indexSelections;
	
	public NavigationResponse() {
		super();
	}

	public NavigationResponse(int catalogId,
			int catalogIndexId,
			int requestedIndexLevel,
			String termLevel,
			String requestedIndexLevelName,
			ResponseIndexSelections indexSelections) {
		super();
		this.catalogId = catalogId;
		this.catalogIndexId = catalogIndexId;
		this.requestedIndexLevel = requestedIndexLevel;
		this.termLevel = termLevel;
		this.requestedIndexLevelName = requestedIndexLevelName;
		this.indexSelections = indexSelections;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public int getCatalogIndexId() {
		return catalogIndexId;
	}

	public void setCatalogIndexId(int catalogIndexId) {
		this.catalogIndexId = catalogIndexId;
	}

	public int getRequestedIndexLevel() {
		return requestedIndexLevel;
	}

	public void setRequestedIndexLevel(int requestedIndexLevel) {
		this.requestedIndexLevel = requestedIndexLevel;
	}

	public String getTermLevel() {
		return termLevel;
	}

	public void setTermLevel(String termLevel) {
		this.termLevel = termLevel;
	}

	public String getRequestedIndexLevelName() {
		return requestedIndexLevelName;
	}

	public void setRequestedIndexLevelName(String requestedIndexLevelName) {
		this.requestedIndexLevelName = requestedIndexLevelName;
	}

	public ResponseIndexSelections getIndexSelections() {
		return indexSelections;
	}

	public void setIndexSelections(ResponseIndexSelections indexSelections) {
		this.indexSelections = indexSelections;
	}

	@Override
	public String toString() {
		return "NavigationResponse [catalogId=" + catalogId
				+ ", catalogIndexId=" + catalogIndexId
				+ ", requestedIndexLevel=" + requestedIndexLevel
				+ ", termLevel=" + termLevel + ", requestedIndexLevelName="
				+ requestedIndexLevelName + ", indexSelections="
				+ indexSelections + "]";
	}
	
	
	
	
}
