/*
 * Carries user fields such as ids, names, department, role, contact details and resource type,
 * plus paging values and a member list. The getters and setters store and return values unchanged
 * and apply no checks.
 */
package com.galnevia.process.share.vo;

import java.util.List;

public class SearchUserVO {
	/**
	 * The user, role and function ids are Strings here, while access level, user source and
	 * resource type are ints that default to 0.
	 */
	private String userID; // 用户标识
	private String userName; // 用户名
	private String loginName; // 登录名
	private String employeeCode; // 员工编号
	private String departmentName; // 部门名称
	private String departmentowner; // 部门负责人
	private String roleID; // 角色
	private String functionID; // 功能
	private int accessLevel; // 权限级别
	/**
	 * pageSize and pageNo start at 0 and accept any int, including negatives; no bound or relation
	 * between them is enforced here.
	 */
	private int pageSize;
	private int pageNo;
	private String email;
	private String phoneNumber; // 电话
	private String description; // 描述
	private int userFrom; // 用户来源
	private int offlineusr; // 离线资源
	private int resourceTypeID; // 资源类型
	/**
	 * resourceTypeName is stored apart from resourceTypeID and is not derived from it, so a caller
	 * that changes one must also set the other.
	 */
	private String resourceTypeName;
	/**
	 * The member list is a raw List, so its element type is not checked and callers must cast what
	 * they read. The setter keeps the given list object, so later changes made through the
	 * caller's reference show through the getter. A null list is returned as null.
	 */
	private List userMember; // 成员

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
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

	public String getDepartmentowner() {
		return departmentowner;
	}

	public void setDepartmentowner(String departmentowner) {
		this.departmentowner = departmentowner;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getFunctionID() {
		return functionID;
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUserFrom() {
		return userFrom;
	}

	public void setUserFrom(int userFrom) {
		this.userFrom = userFrom;
	}

	public int getOfflineusr() {
		return offlineusr;
	}

	public void setOfflineusr(int offlineusr) {
		this.offlineusr = offlineusr;
	}

	public int getResourceTypeID() {
		return resourceTypeID;
	}

	public void setResourceTypeID(int resourceTypeID) {
		this.resourceTypeID = resourceTypeID;
	}

	public String getResourceTypeName() {
		return resourceTypeName;
	}

	public void setResourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}

	public List getUserMember() {
		return userMember;
	}

	public void setUserMember(List userMember) {
		this.userMember = userMember;
	}
}
