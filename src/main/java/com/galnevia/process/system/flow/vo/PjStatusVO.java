/*
 * Holds one project status: an int id, a status name, a description and an int type, with strings
 * starting empty and ints at 0.
 */
package com.galnevia.process.system.flow.vo;

public class PjStatusVO {

	private String description = "";
	private int projectStatusID = 0;
	private String statusName = "";
	/**
	 * type accepts any int; nothing here limits it to a known set of values.
	 */
	private int type = 0;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getProjectStatusID() {
		return projectStatusID;
	}
	public void setProjectStatusID(int projectStatusID) {
		this.projectStatusID = projectStatusID;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
