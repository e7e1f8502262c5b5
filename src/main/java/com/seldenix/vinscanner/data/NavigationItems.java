/*
 * Wraps a list of NavigationItem entries under the navigationItem property. The no-argument
 * constructor leaves the list null until setNavigationItem fills it.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class NavigationItems {

	public List<NavigationItem> navigationItem;

	public NavigationItems() {
		super();
	}

	public NavigationItems(List<NavigationItem> navigationItem) {
		super();
		this.navigationItem = navigationItem;
	}

	public List<NavigationItem> getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(List<NavigationItem> navigationItem) {
		this.navigationItem = navigationItem;
	}

	@Override
	public String toString() {
		return "NavigationItems [navigationItem=" + navigationItem + "]";
	}
	
	
}
