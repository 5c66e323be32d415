/*
 * Holds one project summary row for reports: id, code, name, department, owner, assignment text, a
 * completion percentage and the planned end date. The id and the date are strings, and every value
 * is stored and returned exactly as given.
 */
package com.galnevia.report.project.vo;

/**
 * 项目摘要：项目编号、名称、部门、负责人、执行者、完成百分比、计划完成日期
 */
public class ProjectAbstractVO {

	/**
	 * The id is kept as a String here, unlike the int project ids in the other value objects.
	 */
	private String projectID;
	private String projectCode;
	private String projectName;
	private String departmentName;
	private String owner;
	private String projectAssignment;
	/**
	 * A double with no range check; whether it holds a fraction or a value out of 100 depends on
	 * the code that fills it.
	 */
	private double completepercent;
	private String planenddate;

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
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

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getProjectAssignment() {
		return projectAssignment;
	}

	public void setProjectAssignment(String projectAssignment) {
		this.projectAssignment = projectAssignment;
	}

	public double getCompletepercent() {
		return completepercent;
	}

	public void setCompletepercent(double completepercent) {
		this.completepercent = completepercent;
	}

	public String getPlanenddate() {
		return planenddate;
	}

	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}

}
