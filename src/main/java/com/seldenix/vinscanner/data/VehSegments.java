/*
 * Wraps a list of VehCategory entries under the field name segment; the list is kept by reference
 * and is null after the no-argument constructor.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class VehSegments {
	public List<VehCategory> segment;
	
	public VehSegments() {}

	public VehSegments(List<VehCategory> segment) {
		this.segment = segment;
	}

	public List<VehCategory> getSegment() {
		return segment;
	}

	public void setSegment(List<VehCategory> segment) {
		this.segment = segment;
	}

	@Override
	public String toString() {
		return "VehSegments [segment=" + segment + "]";
	}
}
