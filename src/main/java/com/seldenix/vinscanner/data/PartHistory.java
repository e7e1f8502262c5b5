/*
 * One part history record: a numeric id, a description, specific conditions, and two hierarchies.
 * CatGroups pairs categories with groups, and GroupSegments pairs groups with segments. The record
 * only stores these references and builds nothing from them. The no-argument constructor leaves id
 * at 0 and every reference null, so code reading catGroups or groupSegments must expect null until
 * a setter fills them.
 */
package com.seldenix.vinscanner.data;

public class PartHistory {

	public int id;
	public CatGroups catGroups;
	public GroupSegments groupSegments;
	public String description;
	/**
	 * The property name is specificConditions even though its type is SpecConditions.
	 */
	public SpecConditions specificConditions;

	public PartHistory() {
		super();
	}

	public PartHistory(int id, CatGroups catGroups,
			GroupSegments groupSegments, String description,
			SpecConditions specificConditions) {
		super();
		this.id = id;
		this.catGroups = catGroups;
		this.groupSegments = groupSegments;
		this.description = description;
		this.specificConditions = specificConditions;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public CatGroups getCatGroups() {
		return catGroups;
	}

	public void setCatGroups(CatGroups catGroups) {
		this.catGroups = catGroups;
	}

	public GroupSegments getGroupSegments() {
		return groupSegments;
	}

	public void setGroupSegments(GroupSegments groupSegments) {
		this.groupSegments = groupSegments;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SpecConditions getSpecificConditions() {
		return specificConditions;
	}

	public void setSpecificConditions(SpecConditions specificConditions) {
		this.specificConditions = specificConditions;
	}

	@Override
	public String toString() {
		return "PartHistory [id=" + id + ", catGroups=" + catGroups
				+ ", groupSegments=" + groupSegments + ", description="
				+ description + ", specificConditions=" + specificConditions
				+ "]";
	}
	
	

	
	
	
}
