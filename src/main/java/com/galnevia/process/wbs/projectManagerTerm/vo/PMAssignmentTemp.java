/*
 * Mutable record keyed by project, year and quarter; userID is text rather than an int and
 * defaults to an empty string, while year and quarter start at 0 and are not range-checked.
 */
package com.galnevia.process.wbs.projectManagerTerm.vo;

/**
 * 项目经理任期的临时记录
 */
public class PMAssignmentTemp {
	private int projectID;
	private String userID = "";
	private int year;
	private int quarter;

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

}
