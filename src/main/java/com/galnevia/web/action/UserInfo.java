/*
 * Keeps the logged-in user's details for the session: user id, user name, login name, password,
 * employee code, department, IP address, channel, remark, bundle and login time. It implements
 * Serializable, and every field is a String or a Date, so the whole object can be written out with
 * the session.
 */
package com.galnevia.web.action;

import java.io.Serializable;
import java.util.Date;

/*
 * 登录用户的信息, 保存在session中
 */
public class UserInfo implements Serializable {

	/**
	 * Every field starts as null, so getters on a user who has not been filled in return null
	 * rather than empty text.
	 */
	private String userID = null;

	private String userName = null;

	private String loginName = null;

	private String password = null;

	private String employeeCode = null;

	private String departmentName = null;

	private String IPAddr = null;

	private String channel = null;

	private String remark = null;

	private String bundle = null;

	private Date loginTime = null;

	public UserInfo() {
	}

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getIPAddr() {
		return IPAddr;
	}

	public void setIPAddr(String addr) {
		IPAddr = addr;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	/**
	 * The Date is stored as given, and getLoginTime returns that same object, so changing it
	 * changes the recorded login time.
	 */
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
}
