/*
 * Links a user to a role, with the role name, user name, employee code, an offline-resource flag
 * and the modification time. It is a plain bean with no logic.
 */
package com.galnevia.process.org.vo;

public class UserRoleInfoVO {
	private int userID; // 用户标识
	private int roleID; // 角色标识
	private String roleName; // 角色名称
	private String userName; // 用户名
	private String employeeCode; // 员工编号
	/**
	 * An int flag; any integer can be stored.
	 */
	private int offLineUser; // 离线资源
	/**
	 * Kept as a String, so its format depends on the caller and no date parsing happens here.
	 */
	private String modifyDate; // 修改时间

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public int getOffLineUser() {
		return offLineUser;
	}

	public void setOffLineUser(int offLineUser) {
		this.offLineUser = offLineUser;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
