/*
 * Holds one employee's record as a mutable bean: scalar fields for identity, login, contact,
 * department, rank, resource pool and audit data, plus three untyped lists of related rows.
 * Callers fill it through the setters and read it back through the getters. No method checks or
 * converts a value, so each getter returns exactly what was last set or the field's initial value.
 * Every list starts as an empty ArrayList, remark starts as an empty string, each int starts at 0
 * and the other strings start as null. toString renders the current state as text.
 */
package com.galnevia.process.org.vo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * empl_01 :用于包含ORG.Employee的所有数据
 *
 */
public class UserInfoVO {

    /**
     * UserInfo.UserID
     */
    private int userID;

    /**
     * UserInfo.UserName
     */
    private String userName;

    /**
     * UserInfo.LoginName
     */
    private String loginName;

    /**
     * UserInfo.Password
     */
    private String password;

    /**
     * UserInfo.Email
     */
    private String email;

    /**
     * UserInfo.PhoneNumber
     */
    private String phoneNumber;

    /**
     * DepartmentInfo.DepartmentName
     */
    private String departmentName;

    /**
     * DepartmentInfo.DepartmentName
     */
    private String workDepartment;

    /**
     * 员工描述信息 UserInfo.Remark
     */
    private String remark = "";

    /**
     * UserInfo.SequenceKey
     */
    private String employeeCode;

    /**
     * 特征描述信息 UserInfo.Description
     */
    private String description;

    /**
     * 员工类型 UserInfo.UserFrom
     */
    private int userFrom;

    /**
     * UserInfo.UserRankID
     */
    private int userRankID;

    /**
     * RankName.RankName
     */
    private String rankName;

    /**
     * 部门ID UserInfo.AttachDeptmentID
     */
    private int attachDeptmentID;

    /**
     * 员工人事负责人
     */
    private int isSelfManage;

    /**
     * 员工的资源池ID UserInfo.ResourceTypeID
     */
    private int resourceTypeID;

    /**
     * 修改人 UserInfo.ModifyPerson
     */
    private String modifyPerson;

    /**
     * 修改日期 UserInfo.ModifyDate
     */
    private String modifyDate;

    /**
     * UserWork
     */
    private List userWork = new ArrayList();

    /**
     * UserRole
     */
    private List userRole = new ArrayList();

    /**
     * 员工的特征信息
     */
    private List characList = new ArrayList();

    /**
     * 员工选定的角色的ID ParticipantUser.UserRoleID
     */
    private int userRoleID;

    /**
     * 取得用户所选项目角色的名字
     */
    private String roleName;

    /**
     * 员工选定的团队的ID ParticipantUser.ResourceTeamID
     */
    private int resourceTeamID;

    /**
     * 资源池的名字 ResourceType.ResourceTypeName
     */
    private String resourceTypeName;

    /**
     * 标识数据是否删除
     */
    private int delFlag = 0;

    /**
     * 离线标识,默认给为0，不是离线项目
     */
    private int offlineusr = 0;
    
    /**
     * 记录用户是否删除成功
     */
    private int uflag = 0;

    /**
     * Lists every declared field except password by reflection in multi-line style, including fields added later
     * and the contents of the three lists.
     */
    @Override
    public String toString() {
	// Fields are read when toString is called, not cached, so the output tracks later setter
	// calls. A null field prints as the style's null marker rather than throwing. Each list prints
	// through its own toString, so the elements' toString decides how much of each row appears.
	return new ReflectionToStringBuilder(this,
		ToStringStyle.MULTI_LINE_STYLE).setExcludeFieldNames(
		new String[] { "password" }).toString();
    }

    public String getDepartmentName() {
	return departmentName;
    }

    public String getEmail() {
	return email;
    }

    /**
     * Returns the list object itself rather than a copy, so a caller that adds to it changes this
     * record directly. The result can be null if setUserWork was given null.
     */
    public List getUserWork() {
	return userWork;
    }

    /**
     * Same sharing rule as getUserWork: the caller gets the live list, or null after
     * setUserRole(null).
     */
    public List getUserRole() {
	return userRole;
    }

    /**
     * Reads 0 both when the rank was set to 0 and when it was never set, since int fields have no
     * unset state.
     */
    public int getUserRankID() {
	return userRankID;
    }

    public String getUserName() {
	return userName;
    }

    public int getUserID() {
	return userID;
    }

    public int getUserFrom() {
	return userFrom;
    }

    public int getResourceTypeID() {
	return resourceTypeID;
    }

    /**
     * Starts as an empty string rather than null, so callers get "" until setRemark is called.
     * After setRemark(null) it returns null.
     */
    public String getRemark() {
	return remark;
    }

    public String getPhoneNumber() {
	return phoneNumber;
    }

    /**
     * Still returns the stored value even though toString leaves this field out, so text built
     * from this getter will contain it.
     */
    public String getPassword() {
	return password;
    }

    public String getModifyPerson() {
	return modifyPerson;
    }

    public String getModifyDate() {
	return modifyDate;
    }

    public String getLoginName() {
	return loginName;
    }

    /**
     * Stored as an int with no range check; any value the caller sets is kept as given.
     */
    public int getIsSelfManage() {
	return isSelfManage;
    }

    public String getEmployeeCode() {
	return employeeCode;
    }

    public String getDescription() {
	return description;
    }

    /**
     * Like the other int ids, 0 is returned both for an explicit 0 and for a field never set.
     */
    public int getAttachDeptmentID() {
	return attachDeptmentID;
    }

    public void setAttachDeptmentID(int attachDeptmentID) {
	this.attachDeptmentID = attachDeptmentID;
    }

    public void setDepartmentName(String departmentName) {
	this.departmentName = departmentName;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public void setEmail(String email) {
	this.email = email;
    }

    public void setEmployeeCode(String employeeCode) {
	this.employeeCode = employeeCode;
    }

    public void setIsSelfManage(int isSelfManage) {
	this.isSelfManage = isSelfManage;
    }

    public void setLoginName(String loginName) {
	this.loginName = loginName;
    }

    public void setModifyDate(String modifyDate) {
	this.modifyDate = modifyDate;
    }

    public void setModifyPerson(String modifyPerson) {
	this.modifyPerson = modifyPerson;
    }

    /**
     * Stores the value as given; no hashing, trimming or null check happens here.
     */
    public void setPassword(String password) {
	this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
	this.phoneNumber = phoneNumber;
    }

    public void setRemark(String remark) {
	this.remark = remark;
    }

    public void setResourceTypeID(int resourceTypeID) {
	this.resourceTypeID = resourceTypeID;
    }

    public void setUserFrom(int userFrom) {
	this.userFrom = userFrom;
    }

    public void setUserID(int userID) {
	this.userID = userID;
    }

    public void setUserName(String userName) {
	this.userName = userName;
    }

    public void setUserRankID(int userRankID) {
	this.userRankID = userRankID;
    }

    /**
     * Replaces the list reference rather than copying elements, so the caller's list becomes this
     * record's list and later changes to either are shared. Passing null makes getUserRole return
     * null.
     */
    public void setUserRole(List userRole) {
	this.userRole = userRole;
    }

    /**
     * Same reference rule as setUserRole: the list is adopted as is, and null is accepted.
     */
    public void setUserWork(List userWork) {
	this.userWork = userWork;
    }

    public int getUserRoleID() {
	return userRoleID;
    }

    public void setUserRoleID(int userRoleID) {
	this.userRoleID = userRoleID;
    }

    public int getResourceTeamID() {
	return resourceTeamID;
    }

    public void setResourceTeamID(int resourceTeamID) {
	this.resourceTeamID = resourceTeamID;
    }

    /**
     * Declared among the accessors but still a normal instance field, so reflection in toString
     * picks it up like the others. It starts as null.
     */
    private String fromName;

    public String getFromName() {
	return fromName;
    }

    public void setFromName(String fromName) {
	this.fromName = fromName;
    }

    public String getRankName() {
	return rankName;
    }

    public void setRankName(String rankName) {
	this.rankName = rankName;
    }

    /**
     * Returns the live list, so edits by the caller show up in this record and in toString.
     */
    public List getCharacList() {
	return characList;
    }

    /**
     * Adopts the given list reference without copying; null is accepted and later returned by
     * getCharacList.
     */
    public void setCharacList(List characList) {
	this.characList = characList;
    }

    public String getWorkDepartment() {
	return workDepartment;
    }

    public void setWorkDepartment(String workDepartment) {
	this.workDepartment = workDepartment;
    }

    public String getRoleName() {
	return roleName;
    }

    public void setRoleName(String roleName) {
	this.roleName = roleName;
    }

    public String getResourceTypeName() {
	return resourceTypeName;
    }

    public void setResourceTypeName(String resourceTypeName) {
	this.resourceTypeName = resourceTypeName;
    }

    /**
     * Starts at 0 and changes only through setDelFlag; no other method here reads or updates it.
     */
    public int getDelFlag() {
	return delFlag;
    }

    public void setDelFlag(int delFlag) {
	this.delFlag = delFlag;
    }

    /**
     * Starts at 0 and is returned unchanged until setOfflineusr is called.
     */
    public int getOfflineusr() {
	return offlineusr;
    }

    public void setOfflineusr(int offlineusr) {
	this.offlineusr = offlineusr;
    }

    /**
     * Starts at 0; only setUflag changes it, and no method here sets it on its own.
     */
    public int getUflag() {
        return uflag;
    }

    public void setUflag(int uflag) {
        this.uflag = uflag;
    }
   
}
