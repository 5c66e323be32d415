/*
 * Links one user id to a state id within a given work item and entity; every id starts at zero, so
 * an id never set reads as zero.
 */
package com.galnevia.process.mywork.vo;

public class WorkItemStatUserVO {
	private int workItemID = 0;

	private int entityID = 0;

	private int statID = 0;

	private int userID = 0;

	public void setStatID(int statID) {
		this.statID = statID;
	}

	public int getStatID() {
		return this.statID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getUserID() {
		return this.userID;
	}

	public void setWorkItemID(int workItemID) {
		this.workItemID = workItemID;
	}

	public int getWorkItemID() {
		return this.workItemID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	public int getEntityID() {
		return this.entityID;
	}
}
