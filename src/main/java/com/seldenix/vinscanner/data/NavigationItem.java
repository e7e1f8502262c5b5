/*
 * One navigation item: a numeric navigation id, the server's id for the item, and two text fields,
 * itemValue and value. IndexInputItem's copying constructor takes navigationId, serverItemId and
 * value from it but ignores itemValue. NavigationItems gathers these into a list.
 */
package com.seldenix.vinscanner.data;

public class NavigationItem {
	public int navigationId;
	public String serverItemId;
	public String itemValue;
	public String value;
	
	public NavigationItem() {
		super();
	}

	public NavigationItem(int navigationId, String serverItemId,
			String itemValue, String value) {
		super();
		this.navigationId = navigationId;
		this.serverItemId = serverItemId;
		this.itemValue = itemValue;
		this.value = value;
	}

	public int getNavigationId() {
		return navigationId;
	}

	public void setNavigationId(int navigationId) {
		this.navigationId = navigationId;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "NavigationItem [navigationId=" + navigationId
				+ ", serverItemId=" + serverItemId + ", itemValue=" + itemValue
				+ ", value=" + value + "]";
	}
	
	
	
	
}
