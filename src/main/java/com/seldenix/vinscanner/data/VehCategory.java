/*
 * Describes one vehicle category by numeric id and name, with its Values attached; VehGroups and
 * VehSegments both hold lists of this type.
 */
package com.seldenix.vinscanner.data;

public class VehCategory {
	public int cgsId;
	public String cgsName;
	
	public Values values;
	
	/**
	 * Leaves cgsId at 0 and the name and values null.
	 */
	public VehCategory() {}

	public VehCategory(int cgsId, String cgsName, Values values) {
		this.cgsId = cgsId;
		this.cgsName = cgsName;
		this.values = values;
	}

	public int getCgsId() {
		return cgsId;
	}

	public void setCgsId(int cgsId) {
		this.cgsId = cgsId;
	}

	public String getCgsName() {
		return cgsName;
	}

	public void setCgsName(String cgsName) {
		this.cgsName = cgsName;
	}

	public Values getValues() {
		return values;
	}

	public void setValues(Values values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return "VehCategory [cgsId=" + cgsId + ", cgsName=" + cgsName
				+ ", values=" + values + "]";
	}	
}
