/*
 * Describes one rejected row of a user import: its row number, the user name, employee code and
 * login name read from it, and the error message.
 */
package com.galnevia.process.org.vo;

/*
 * 导入用户时出错的行
 */
public class ErrorUserVO {
	/**
	 * The row number is stored exactly as the caller sets it; whether it counts from 0 or 1 is not
	 * decided here.
	 */
	private int number;
	private String userName;
	private String employeeCode;
	private String loginName;
	private String errorMsg;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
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

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
