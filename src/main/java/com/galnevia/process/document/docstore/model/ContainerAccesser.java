/*
 * Holds one accessor of a document store: which store, which user and user type, which role, plus
 * display names, a department name and a code.
 */
package com.galnevia.process.document.docstore.model;

/**
 * 文档库访问者
 */
public class ContainerAccesser {
	/**
	 * The ids are primitive ints, so an unset id reads as 0 rather than null, while the string
	 * fields read as null.
	 */
	private int containerId;
	private int userId;
	private String userName;
	/**
	 * Plain int; the class fixes no set of allowed values for it.
	 */
	private int userType;
	private int roleId;
	private String roleName;
	private String dptName;
	private String code;

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDptName() {
		return dptName;
	}

	public void setDptName(String dptName) {
		this.dptName = dptName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
