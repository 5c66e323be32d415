/*
 * Holds one project status: its id, name and description, its project set, several int flags and
 * the last change. The last modifier is kept twice, as modifyPersonID and as modifyPerson text,
 * and modifyDate is also text. These values are set independently of each other.
 */
package com.galnevia.process.system.vo;

public class ProjectStatusVO {

	private String description = "";
	/**
	 * ifDefault, ifWorkflow, isVisible and scoreable are int flags rather than booleans; their
	 * values are not checked here, and all start at 0.
	 */
	private int ifDefault = 0;
	private int ifWorkflow = 0;
	private int isVisible = 0;
	private int modifyPersonID = 0;
	private int projectSetID = 0;
	private int projectStatusID = 0;
	private int scoreable = 0;
	private String statusName = "";
	/**
	 * type is a plain int code with no name field beside it.
	 */
	private int type = 0;
	private String modifyDate = "";
	/**
	 * Unlike PlanVO, where modifyPerson is an int, here it is a String next to the int
	 * modifyPersonID.
	 */
	private String modifyPerson = "";

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIfDefault() {
		return ifDefault;
	}
	public void setIfDefault(int ifDefault) {
		this.ifDefault = ifDefault;
	}
	public int getIfWorkflow() {
		return ifWorkflow;
	}
	public void setIfWorkflow(int ifWorkflow) {
		this.ifWorkflow = ifWorkflow;
	}
	public int getIsVisible() {
		return isVisible;
	}
	public void setIsVisible(int isVisible) {
		this.isVisible = isVisible;
	}
	public int getModifyPersonID() {
		return modifyPersonID;
	}
	public void setModifyPersonID(int modifyPersonID) {
		this.modifyPersonID = modifyPersonID;
	}
	public int getProjectSetID() {
		return projectSetID;
	}
	public void setProjectSetID(int projectSetID) {
		this.projectSetID = projectSetID;
	}
	public int getProjectStatusID() {
		return projectStatusID;
	}
	public void setProjectStatusID(int projectStatusID) {
		this.projectStatusID = projectStatusID;
	}
	public int getScoreable() {
		return scoreable;
	}
	public void setScoreable(int scoreable) {
		this.scoreable = scoreable;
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
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
