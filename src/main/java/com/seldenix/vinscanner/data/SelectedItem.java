/*
 * Describes one selected item by numeric id, server item id, text value and an optional ItemValue,
 * and can be built straight from a NavigationItem.
 */
package com.seldenix.vinscanner.data;

public class SelectedItem {
	int selectionId;
	String serverItemId;
	String value;
	ItemValue itemValue;

	public SelectedItem() {}

	public SelectedItem(int selectionId, String serverItemId, String value,
			ItemValue itemValue) {
		this.selectionId = selectionId;
		this.serverItemId = serverItemId;
		this.value = value;
		this.itemValue = itemValue;
	}
	
	/**
	 * Copies the navigation id into selectionId, along with the server item id and value.
	 * itemValue stays null, and a null navItem throws NullPointerException.
	 */
	public SelectedItem(NavigationItem navItem) {
		this.selectionId = navItem.getNavigationId();
		this.serverItemId = navItem.getServerItemId();
		this.value = navItem.getValue();
	}

	public int getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ItemValue getItemValue() {
		return itemValue;
	}

	public void setItemValue(ItemValue itemValue) {
		this.itemValue = itemValue;
	}

	@Override
	public String toString() {
		// Output begins with the prefix NavigationItem [, not with this class's name.
		return "NavigationItem [selectionId=" + selectionId
				+ ", serverItemId=" + serverItemId + ", value=" + value
				+ ", itemValue=" + itemValue + "]";
	}

}
