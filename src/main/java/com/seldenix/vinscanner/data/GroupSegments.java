/*
 * Wraps a list of GroupSegment entries under the groupSegment property. PartHistory refers to one
 * of these alongside its CatGroups, and the list stays null until set.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class GroupSegments {

	public List<GroupSegment> groupSegment;

	public GroupSegments() {
		super();
	}

	public GroupSegments(List<GroupSegment> groupSegment) {
		super();
		this.groupSegment = groupSegment;
	}

	public List<GroupSegment> getGroupSegment() {
		return groupSegment;
	}

	public void setGroupSegment(List<GroupSegment> groupSegment) {
		this.groupSegment = groupSegment;
	}

	@Override
	public String toString() {
		return "GroupSegments [groupSegment=" + groupSegment + "]";
	}
	
	

}
