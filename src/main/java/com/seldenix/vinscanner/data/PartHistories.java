/*
 * Wraps a list of PartHistory records. HistoryNavigationItem holds one of these beside its
 * VehicleHistory, and the list stays null until set.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class PartHistories {

	public List<PartHistory> partHistory;

	public PartHistories() {
		super();
	}

	public PartHistories(List<PartHistory> partHistory) {
		super();
		this.partHistory = partHistory;
	}

	public List<PartHistory> getPartHistory() {
		return partHistory;
	}

	public void setPartHistory(List<PartHistory> partHistory) {
		this.partHistory = partHistory;
	}

	@Override
	public String toString() {
		return "PartHistories [partHistory=" + partHistory + "]";
	}
	
	
}
