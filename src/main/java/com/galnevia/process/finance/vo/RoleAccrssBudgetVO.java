/*
 * Holds one role or user access entry as plain properties: role id and name, user id and name,
 * access type and modifying person, with getters and setters only.
 */
package com.galnevia.process.finance.vo;

/**
 * 预算/费用访问权限
 */
public class RoleAccrssBudgetVO {
	/**
	 * The ids here are primitive ints, unlike the long ids in RoleAccessVO, and they default to 0
	 * when unset.
	 */
	private int roleID;
	private String roleName;
	private int userID;
	private String userName;
	private int accessType;
	private int modifyPerson;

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

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
