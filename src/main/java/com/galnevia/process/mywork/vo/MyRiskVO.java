/*
 * Groups one project's risks: the project id and name, a typeID string, and a risk list whose
 * element type is not fixed here.
 */
package com.galnevia.process.mywork.vo;

import java.util.List;

/**
 * 我的风险：按项目分组
 */
public class MyRiskVO {
	private int projectID;
	private String projectName;
	private String typeID;
	/**
	 * An untyped List stored and returned as given; it is null until set, so callers must check
	 * before iterating.
	 */
	private List risklist;

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public List getRisklist() {
		return risklist;
	}

	public void setRisklist(List risklist) {
		this.risklist = risklist;
	}
}
