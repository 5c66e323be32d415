/*
 * Holds one department search result. It has the department's own name, code, owner, sequence key
 * and description beside its parent's id, name and code, all exposed through plain getters and
 * setters.
 */
package com.galnevia.process.share.vo;

public class SearchDeptVO {
	private String departmentName; // 部门名称
	private String sequenceKey; // 部门序列
	private String departmentOwner; // 部门负责人姓名
	private String departmentCode; // 部门编码
	/**
	 * Unlike the String fields, both ids are primitive long, so an unset id reads as 0 rather than
	 * null, and passing a null Long to either setter throws on unboxing.
	 */
	private long departmentID; // 部门标识
	private long superiorDepartmentID; // 上级部门标识
	/**
	 * The parent name and code are set separately from superiorDepartmentID; nothing here checks
	 * that the three describe the same department.
	 */
	private String parentDepartmentName; // 上级部门名称
	private String parentDepartmentCode; // 上级部门编码
	private String description; // 部门描述

	public String getDepartmentCode() {
		return departmentCode;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getDepartmentOwner() {
		return departmentOwner;
	}

	public String getParentDepartmentCode() {
		return parentDepartmentCode;
	}

	public String getParentDepartmentName() {
		return parentDepartmentName;
	}

	public String getSequenceKey() {
		return sequenceKey;
	}

	public long getSuperiorDepartmentID() {
		return superiorDepartmentID;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentOwner(String departmentOwner) {
		this.departmentOwner = departmentOwner;
	}

	public void setParentDepartmentCode(String parentDepartmentCode) {
		this.parentDepartmentCode = parentDepartmentCode;
	}

	public void setParentDepartmentName(String parentDepartmentName) {
		this.parentDepartmentName = parentDepartmentName;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public void setSuperiorDepartmentID(long superiorDepartmentID) {
		this.superiorDepartmentID = superiorDepartmentID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
