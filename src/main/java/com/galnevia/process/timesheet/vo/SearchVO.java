/*
 * Holds two search filter strings with no defaults, so both read as null until set.
 */
package com.galnevia.process.timesheet.vo;

/**
 * 工时查询条件
 */
public class SearchVO {
	private String projectname;
	private String username;

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
