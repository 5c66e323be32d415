/*
 * Holds one sample project's id, code, name, and start and end dates. The dates are kept as
 * strings, and no setter checks its value.
 */
package com.galnevia.test.projectInfo.vo;

/**
 * 示例项目信息（ProjectInfoTmp）
 */
public class ProjectInfo {

	/**
	 * An int, so an instance that was never given an id reads 0.
	 */
	private int projectID;
	private String projectCode;
	private String projectName;
	private String startDate;
	private String endDate;

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

}
