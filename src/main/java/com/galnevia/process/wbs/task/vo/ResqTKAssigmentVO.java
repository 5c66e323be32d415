/*
 * Holds one user's assignment to a task: the numeric user id, name and code, an incharge flag
 * stored as an int, and a percent share stored as a double. All values are set and read without
 * checks.
 */
package com.galnevia.process.wbs.task.vo;

public class ResqTKAssigmentVO {
	private int userID;
	private String userName;
	private String userCode;
	private int incharge;
	/**
	 * No range is enforced, so any double, including a negative one, is kept as given.
	 */
	private double percent;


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

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public int getIncharge() {
		return incharge;
	}

	public void setIncharge(int incharge) {
		this.incharge = incharge;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}
}
