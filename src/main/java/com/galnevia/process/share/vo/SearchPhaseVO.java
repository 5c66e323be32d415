/*
 * Holds one phase search row that pairs a project with a phase. All six fields, ids and planned
 * dates included, are Strings that start null until set.
 */
package com.galnevia.process.share.vo;

public class SearchPhaseVO {
	private String projectID; // 项目标识
	private String projectName; // 项目名称
	private String phaseID; // 阶段标识
	private String phaseName; // 阶段名称
	/**
	 * Planned dates are stored as the caller formats them; nothing here parses them or checks that
	 * the start is not after the end.
	 */
	private String planStartDate; // 计划开始
	private String planEndDate; // 计划结束

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPhaseID() {
		return phaseID;
	}

	public void setPhaseID(String phaseID) {
		this.phaseID = phaseID;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanStartDate(String planStartDate) {
		this.planStartDate = planStartDate;
	}

	public String getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(String planEndDate) {
		this.planEndDate = planEndDate;
	}
}
