/*
 * Pairs a save group, identified by number and name, with one history navigation item. All three
 * values can be changed through public fields or setters.
 */
package com.seldenix.vinscanner.data;

public class SaveHistorySelection {
	/**
	 * Stays 0 when the no-argument constructor is used, so 0 cannot be told apart from an unset id
	 * here.
	 */
	public int saveGroupId;
	public String saveGroupName;
	/**
	 * Stored by reference; toString prints it through its own toString.
	 */
	public HistoryNavigationItem navigationItem;
	
	public SaveHistorySelection() {}

	public SaveHistorySelection(int saveGroupId, String saveGroupName,
			HistoryNavigationItem navigationItem) {
		this.saveGroupId = saveGroupId;
		this.saveGroupName = saveGroupName;
		this.navigationItem = navigationItem;
	}

	public int getSaveGroupId() {
		return saveGroupId;
	}

	public void setSaveGroupId(int saveGroupId) {
		this.saveGroupId = saveGroupId;
	}

	public String getSaveGroupName() {
		return saveGroupName;
	}

	public void setSaveGroupName(String saveGroupName) {
		this.saveGroupName = saveGroupName;
	}

	public HistoryNavigationItem getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(HistoryNavigationItem navigationItem) {
		this.navigationItem = navigationItem;
	}

	@Override
	public String toString() {
		return "SaveHistorySelection [saveGroupId=" + saveGroupId
				+ ", saveGroupName=" + saveGroupName + ", navigationItem="
				+ navigationItem + "]";
	}	
}
