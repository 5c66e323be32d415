/*
 * Holds one team member's entry for a report in a mutable bean with plain accessors; username and
 * taskassignment start as "" and the numbers start at 0.
 */
package com.galnevia.process.cmmi.assessreport.vo;

public class ReportmemberVO {

	private String username="";
	/**
	 * An int field, so no text is kept here and any int value is stored unchecked.
	 */
	private int rolename;
	private String taskassignment="";
	private float workload;
	private int findproblem;
	private int assessreportid;
	/**
	 * projectid and assessreportid are separate ints, and nothing ties one to the other.
	 */
	private int projectid;
	
	public int getAssessreportid() {
		return assessreportid;
	}
	public void setAssessreportid(int assessreportid) {
		this.assessreportid = assessreportid;
	}
	public int getFindproblem() {
		return findproblem;
	}
	public void setFindproblem(int findproblem) {
		this.findproblem = findproblem;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public int getRolename() {
		return rolename;
	}
	public void setRolename(int rolename) {
		this.rolename = rolename;
	}
	public String getTaskassignment() {
		return taskassignment;
	}
	public void setTaskassignment(String taskassignment) {
		this.taskassignment = taskassignment;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public float getWorkload() {
		return workload;
	}
	public void setWorkload(float workload) {
		this.workload = workload;
	}
	
	
	
}
