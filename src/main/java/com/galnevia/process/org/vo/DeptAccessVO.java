/*
 * Holds one department access assignment. It ties a user and a role to a department and its parent
 * department, with the role name, user name, employee code, access type, mandatory-role flag and
 * last modifier. It is a plain bean whose setters store values unchecked.
 */
package com.galnevia.process.org.vo;

public class DeptAccessVO {
	/**
	 * The identifiers are long here, while similar beans such as UserRoleInfoVO use int, so
	 * copying between them needs an explicit cast.
	 */
	private long userID; // 用户标识
	private long roleID; // 角色标识
	private long departmentID; // 部门标识
	private long superiorDepartmentID; // 上级部门标识
	private long modifyPerson; // 修改人
	private String roleName; // 角色名称
	private String userName; // 用户名
	private String userCode; // 员工编号
	/**
	 * A plain int whose meaning is set by whoever fills it; nothing here restricts its values.
	 */
	private int accessType; // 权限类型
	/**
	 * An int flag rather than a boolean, so any integer can be stored.
	 */
	private int isMandatory; // 是否必选角色

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public long getRoleID() {
		return roleID;
	}

	public void setRoleID(long roleID) {
		this.roleID = roleID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getSuperiorDepartmentID() {
		return superiorDepartmentID;
	}

	public void setSuperiorDepartmentID(long superiorDepartmentID) {
		this.superiorDepartmentID = superiorDepartmentID;
	}

	public long getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(long modifyPerson) {
		this.modifyPerson = modifyPerson;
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

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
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
}
