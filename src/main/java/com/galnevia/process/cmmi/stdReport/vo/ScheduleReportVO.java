/*
 * Mutable record of one project's schedule report: project code, name, department, manager and
 * date range as strings, plus an ordered list of MilestoneInfo entries.
 */
package com.galnevia.process.cmmi.stdReport.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目进度报表：项目基本信息和它的里程碑
 */
public class ScheduleReportVO {

	private String projectCode;
	private String projectName;
	private String department;
	private String pm;
	private String startDate;
	private String endDate;
	/**
	 * Created empty so addMilestone works on a new instance; as an ArrayList it keeps milestones
	 * in insertion order.
	 */
	private List<MilestoneInfo> milestones = new ArrayList<MilestoneInfo>();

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

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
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

	/**
	 * Returns the live list, so changes made by callers affect this report.
	 */
	public List<MilestoneInfo> getMilestones() {
		return milestones;
	}

	/**
	 * Replaces the list reference; passing null makes a later addMilestone throw
	 * NullPointerException.
	 */
	public void setMilestones(List<MilestoneInfo> milestones) {
		this.milestones = milestones;
	}

	public void addMilestone(MilestoneInfo milestone) {
		this.milestones.add(milestone);
	}
}
