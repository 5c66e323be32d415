/*
 * Holds one user's assignment: the user id and name, a whole-number percentage, and a virtualres
 * integer.
 */
package com.galnevia.process.mywork.vo;

/**
 * 项目人员分配
 */
public class PjassignmentlVO {
	private String userid;
	private String username;
	/**
	 * An int, so fractional percentages cannot be represented; the value is not range-checked.
	 */
	private int assignmentpercent;
	private int virtualres;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getAssignmentpercent() {
		return assignmentpercent;
	}

	public void setAssignmentpercent(int assignmentpercent) {
		this.assignmentpercent = assignmentpercent;
	}

	public int getVirtualres() {
		return virtualres;
	}

	public void setVirtualres(int virtualres) {
		this.virtualres = virtualres;
	}
}
