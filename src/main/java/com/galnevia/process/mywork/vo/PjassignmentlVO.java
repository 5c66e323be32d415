package com.galnevia.process.mywork.vo;

/**
 * 项目人员分配
 */
public class PjassignmentlVO {
	private String userid;
	private String username;
	private double assignmentpercent;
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

	public double getAssignmentpercent() {
		return assignmentpercent;
	}

	public void setAssignmentpercent(double assignmentpercent) {
		this.assignmentpercent = assignmentpercent;
	}

	public int getVirtualres() {
		return virtualres;
	}

	public void setVirtualres(int virtualres) {
		this.virtualres = virtualres;
	}
}
