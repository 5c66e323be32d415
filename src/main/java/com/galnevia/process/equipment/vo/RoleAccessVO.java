/*
 * Holds one access entry on an object: a role and a user with their names and user code, an access
 * type, a mandatory flag and the id of the last modifier.
 */
package com.galnevia.process.equipment.vo;

/**
 * 设备组访问权限
 */
public class RoleAccessVO {
	/**
	 * The ids are longs, unlike the int ids used by the document-store classes.
	 */
	private long objID;
	private long roleID;
	private String roleName;
	private long userID;
	private String userName;
	private String usercode;
	private int accessType;
	/**
	 * An int flag rather than a boolean; any int can be stored, and this class defines no allowed
	 * values.
	 */
	private int isMandatory;
	private long modifyPerson;

	public long getObjID() {
		return objID;
	}

	public void setObjID(long objID) {
		this.objID = objID;
	}

	public long getRoleID() {
		return roleID;
	}

	public void setRoleID(long roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public int getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(int isMandatory) {
		this.isMandatory = isMandatory;
	}

	public long getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(long modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
