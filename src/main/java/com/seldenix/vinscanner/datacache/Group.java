/*
 * A mutable holder for one groups row. Its public fields are filled through setters that do no
 * checks.
 */
package com.seldenix.vinscanner.datacache;

/**
 * Row data for the groups table.
 */
public class Group {

	public int groupId;
	public String groupName;
	public String source;
	public String extra;

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
