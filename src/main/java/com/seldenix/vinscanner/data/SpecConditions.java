/*
 * Wraps a list of Specs entries, stored by reference through the constructor or setter and also
 * exposed as a public field.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class SpecConditions {
	public List<Specs> specificCondition;
	
	/**
	 * Leaves the list null.
	 */
	public SpecConditions() {}
	
	public SpecConditions(List<Specs> specificCondition) {
		this.specificCondition = specificCondition;
	}

	public List<Specs> getSpecificCondition() {
		return specificCondition;
	}

	public void setSpecificCondition(List<Specs> specificCondition) {
		this.specificCondition = specificCondition;
	}

	@Override
	public String toString() {
		return "SpecConditions [specificCondition=" + specificCondition + "]";
	}
}
