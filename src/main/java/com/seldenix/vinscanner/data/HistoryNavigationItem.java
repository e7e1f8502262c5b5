/*
 * Pairs one VehicleHistory with a PartHistories list and forms one element of
 * HistoryNavigationItems. Through PartHistories, each entry reaches PartHistory records, which in
 * turn carry CatGroups and GroupSegments. This type therefore links a vehicle to that part
 * hierarchy.
 */
package com.seldenix.vinscanner.data;

public class HistoryNavigationItem {

	public VehicleHistory vehicleHistory;
	public PartHistories partHistories;

	public HistoryNavigationItem() {
		super();
	}

	public HistoryNavigationItem(VehicleHistory vehicleHistory,
			PartHistories partHistories) {
		super();
		this.vehicleHistory = vehicleHistory;
		this.partHistories = partHistories;
	}

	public VehicleHistory getVehicleHistory() {
		return vehicleHistory;
	}

	public void setVehicleHistory(VehicleHistory vehicleHistory) {
		this.vehicleHistory = vehicleHistory;
	}

	public PartHistories getPartHistories() {
		return partHistories;
	}

	public void setPartHistories(PartHistories partHistories) {
		this.partHistories = partHistories;
	}

	@Override
	public String toString() {
		return "HistoryNavigationItem [vehicleHistory=" + vehicleHistory
				+ ", partHistories=" + partHistories + "]";
	}
	
	
}
