/*
 * Describes one resource team: its id and name, its department id and name, a description, an
 * inside flag and a delete flag, the manager's name, and the last modifier's id, name and time. It
 * is a plain getter/setter bean.
 */
package com.galnevia.process.resource.vo;

/**
 * 资源团队
 */
public class TeamVO {
	private int teamID;
	private String teamName;
	private int departmentID;
	/**
	 * The department name is carried next to its id but is not derived from it, so a caller must
	 * set both to keep them consistent.
	 */
	private String departmentName;
	private String description;
	/**
	 * isInside and delFlag are ints rather than booleans, so any integer can be stored; zero is
	 * the default.
	 */
	private int isInside;
	private int delFlag;
	private String managerName;
	private int modifyPerson;
	private String modifyPersonName;
	/**
	 * A String, so its format is whatever the caller provides.
	 */
	private String modifyDate;

	public int getTeamID() {
		return teamID;
	}

	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public int getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsInside() {
		return isInside;
	}

	public void setIsInside(int isInside) {
		this.isInside = isInside;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public String getModifyPersonName() {
		return modifyPersonName;
	}

	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
