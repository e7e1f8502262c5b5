/*
 * Holds three on/off flags named allowDODLists, allowDODOrders and allowDODQuotes. The getters use
 * the is- prefix for booleans, matching the set- methods in bean style. An instance built with the
 * no-argument constructor has every flag false, because Java initializes boolean fields to false.
 */
package com.seldenix.vinscanner.data;

public class Features {

	public boolean allowDODLists;
	public boolean allowDODOrders;
	public boolean allowDODQuotes;

	public Features() {
		super();
	}

	public Features(boolean allowDODLists, boolean allowDODOrders, boolean allowDODQuotes) {
		super();
		this.allowDODLists = allowDODLists;
		this.allowDODOrders = allowDODOrders;
		this.allowDODQuotes = allowDODQuotes;
	}

	public boolean isAllowDODLists() {
		return allowDODLists;
	}

	public void setAllowDODLists(boolean allowDODLists) {
		this.allowDODLists = allowDODLists;
	}

	public boolean isAllowDODOrders() {
		return allowDODOrders;
	}

	public void setAllowDODOrders(boolean allowDODOrders) {
		this.allowDODOrders = allowDODOrders;
	}

	public boolean isAllowDODQuotes() {
		return allowDODQuotes;
	}

	public void setAllowDODQuotes(boolean allowDODQuotes) {
		this.allowDODQuotes = allowDODQuotes;
	}

	@Override
	public String toString() {
		return "Features [allowDODLists=" + allowDODLists
				+ ", allowDODOrders=" + allowDODOrders + ", allowDODQuotes="
				+ allowDODQuotes + "]";
	}
	
	
}
