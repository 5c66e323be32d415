/*
 * Mutable bean linking a user, a role and a department to a project access entry, holding both
 * their ids and their display names; each accessor reads or assigns a field directly.
 */
package com.galnevia.process.wbs.project.vo;

public class ProjectAccessVO {
	/**
	 * The int ids default to 0 and the name strings to null, so an unset id cannot be told apart
	 * from a stored zero.
	 */
	private int roleID;
	private int userID;
	private int modifyPerson;
	/**
	 * accessType is a bare int with no constants defined here.
	 */
	private int accessType;
	private int dptid;
	private String rolename;
	private String username;
	private String dptname;
	private String usercode;


	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public int getDptid() {
		return dptid;
	}

	public void setDptid(int dptid) {
		this.dptid = dptid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDptname() {
		return dptname;
	}

	public void setDptname(String dptname) {
		this.dptname = dptname;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
}
