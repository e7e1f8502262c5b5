/*
 * Wraps the list of HistoryNavigationItem entries that GroupsResponse carries. Nothing initializes
 * the list, so it stays null after the no-argument constructor until a setter fills it.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class HistoryNavigationItems {

	public List<HistoryNavigationItem> navigationItem;

	public HistoryNavigationItems() {
		super();
	}

	public HistoryNavigationItems(List<HistoryNavigationItem> navigationItem) {
		super();
		this.navigationItem = navigationItem;
	}

	public List<HistoryNavigationItem> getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(List<HistoryNavigationItem> navigationItem) {
		this.navigationItem = navigationItem;
	}

	@Override
	public String toString() {
		return "HistoryNavigationItems [navigationItem=" + navigationItem + "]";
	}
	
	
}
