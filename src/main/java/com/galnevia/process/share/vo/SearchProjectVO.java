/*
 * Holds one project search row: a long project id, the name and code, the parent project's name
 * and code, a description, and a type given both as an int and as a name.
 */
package com.galnevia.process.share.vo;

public class SearchProjectVO {
	/**
	 * Unlike the String projectID in SearchPhaseVO, this id is a long that defaults to 0, so
	 * values passed between the two need conversion.
	 */
	private long projectID; // 项目标识
	private String projectName; // 项目名称
	private String projectCode; // 项目编码
	private String parentProjectName; // 上级项目名称
	private String parentProjectCode; // 上级项目编码
	private String description; // 描述
	/**
	 * typeName and type are set separately; nothing keeps the name matching the numeric type.
	 */
	private String typeName; // 类型名称
	private int type; // 类型

	public long getProjectID() {
		return projectID;
	}

	public void setProjectID(long projectID) {
		this.projectID = projectID;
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

	public String getParentProjectName() {
		return parentProjectName;
	}

	public void setParentProjectName(String parentProjectName) {
		this.parentProjectName = parentProjectName;
	}

	public String getParentProjectCode() {
		return parentProjectCode;
	}

	public void setParentProjectCode(String parentProjectCode) {
		this.parentProjectCode = parentProjectCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
