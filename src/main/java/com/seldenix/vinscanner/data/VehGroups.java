/*
 * Wraps a list of VehCategory entries as group; it has the same shape as VehSegments, which
 * differs only in the field name.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class VehGroups {
	public List<VehCategory> group;
	
	public VehGroups() {}

	public VehGroups(List<VehCategory> group) {
		this.group = group;
	}

	public List<VehCategory> getGroup() {
		return group;
	}

	public void setGroup(List<VehCategory> group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return "VehGroups [group=" + group + "]";
	}	
}
