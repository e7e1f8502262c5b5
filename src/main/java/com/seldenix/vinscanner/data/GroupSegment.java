/*
 * Pairs a group with its segments and serves as one element of a GroupSegments list. The group is
 * typed VehCategory, the same type that CatGroup uses for its category.
 */
package com.seldenix.vinscanner.data;

public class GroupSegment {

	public VehCategory group;
	public VehSegments segments;

	public GroupSegment() {

	}

	public GroupSegment(VehCategory group, VehSegments segments) {
		super();
		this.group = group;
		this.segments = segments;
	}

	public VehCategory getGroup() {
		return group;
	}

	public void setGroup(VehCategory group) {
		this.group = group;
	}

	public VehSegments getSegments() {
		return segments;
	}

	public void setSegments(VehSegments segments) {
		this.segments = segments;
	}

	@Override
	public String toString() {
		return "GroupSegment [group=" + group + ", segments=" + segments + "]";
	}
	
	

}
