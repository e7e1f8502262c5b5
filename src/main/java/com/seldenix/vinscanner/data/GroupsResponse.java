/*
 * Response wrapper that carries a single HistoryNavigationItems object under the navigationItems
 * property. Each item in that list pairs a vehicle history with its part histories.
 */
package com.seldenix.vinscanner.data;

public class GroupsResponse {

	public HistoryNavigationItems navigationItems;

	public GroupsResponse() {
		super();
	}

	public GroupsResponse(HistoryNavigationItems navigationItems) {
		super();
		this.navigationItems = navigationItems;
	}

	public HistoryNavigationItems getNavigationItems() {
		return navigationItems;
	}

	public void setNavigationItems(HistoryNavigationItems navigationItems) {
		this.navigationItems = navigationItems;
	}

	@Override
	public String toString() {
		return "GroupsResponse [navigationItems=" + navigationItems + "]";
	}
	
	
}
