/*
 * Mutable record for one department, linked to its parent only by parentID; it holds no child
 * list, so callers build the tree by matching parentID to departmentID.
 */
package com.galnevia.business.accessctl;

public class DepartmentTreeItem {
	/**
	 * Both ids are int primitives, so an unset id reads as 0 rather than null.
	 */
	private int departmentID; // 部门标识
	private int parentID; // 上级部门标识
	private String departmentName; // 部门名称
	private String description; // 描述

	public int getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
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
}
