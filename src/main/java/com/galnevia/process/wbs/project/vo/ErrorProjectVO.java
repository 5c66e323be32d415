/*
 * Pairs a project's name and code with an error message and a number; no field has an initializer,
 * so the strings are null and the number is 0 until set.
 */
package com.galnevia.process.wbs.project.vo;

public class ErrorProjectVO {
	private int number;
	private String projectName;
	private String projectCode;
	private String errorMsg;


	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
