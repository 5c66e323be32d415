/*
 * Carries one characteristic value of a task within a project: the task, project and
 * characteristic ids, the id of the person who last modified it, and the value itself. The value
 * sits in a string, int or date-time text slot, plus a value id. Nothing here ties which slot is
 * filled to the characteristic's type; callers decide that.
 */
package com.galnevia.process.wbs.task.vo;

public class TaskCharacVO {
	private int taskID;
	private int projectID;
	private int characID;
	private int modifyPersonID;
	private String stringValue;
	/**
	 * Defaults to 0 when never set, which cannot be told apart from a stored zero.
	 */
	private int intValue;
	/**
	 * Date and time are kept as text, so their format is whatever the caller sets; nothing is
	 * parsed here.
	 */
	private String dateTimeValue;
	private String characValueID;


	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getCharacID() {
		return characID;
	}

	public void setCharacID(int characID) {
		this.characID = characID;
	}

	public int getModifyPersonID() {
		return modifyPersonID;
	}

	public void setModifyPersonID(int modifyPersonID) {
		this.modifyPersonID = modifyPersonID;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public String getDateTimeValue() {
		return dateTimeValue;
	}

	public void setDateTimeValue(String dateTimeValue) {
		this.dateTimeValue = dateTimeValue;
	}

	public String getCharacValueID() {
		return characValueID;
	}

	public void setCharacValueID(String characValueID) {
		this.characValueID = characValueID;
	}
}
