/*
 * Plain mutable holder for user details returned by a lookup, each field behind a getter and
 * setter that assign or return it directly.
 */
package com.galnevia.process.wbs.risk.vo;

/**
 * 查询用的普通用户信息
 */
public class CommonUserVO {
	/**
	 * userid starts at 0 when unset.
	 */
	private int userid;
	/**
	 * Text fields default to empty strings, so unset values read back as "" rather than null.
	 */
	private String userName = "";
	/**
	 * The accessors follow this field's spelling exactly, so the getter is getLonginName.
	 */
	private String longinName = "";
	private String employeeCode = "";
	private String departmentName = "";
	private String email = "";
	private String phoneNumber = "";

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLonginName() {
		return longinName;
	}

	public void setLonginName(String longinName) {
		this.longinName = longinName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
