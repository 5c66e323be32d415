/*
 * Grants a role and a user an access type on a resource team, and records who made the change. All
 * fields are ints or strings that start at 0 or null.
 */
package com.galnevia.process.resource.vo;

/**
 * 资源团队访问权限
 */
public class TeamAccessVO {
	private int roleID;
	private String rolename;
	private int userID;
	private String username;
	/**
	 * The meaning of each access type value is decided by callers; this bean stores any int
	 * unchecked.
	 */
	private int accessType;
	private int modifyPerson;

	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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
