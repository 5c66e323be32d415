/*
 * Holds per-project counts as plain ints behind getter and setter pairs, with no logic tying the
 * fields together.
 */
package com.galnevia.process.wbs.change.vo;

public class DemandqueueVO {
	private int projectID;
	/**
	 * pubstat and every counter are set to 0 explicitly, matching Java's default; the setters
	 * accept any int, including negative values.
	 */
	private int pubstat =0;
	private int change = 0;
	private int bug = 0;
	private int maintain =0;
	private int problem = 0;
	
	public int getProblem() {
		return problem;
	}
	public void setProblem(int problem) {
		this.problem = problem;
	}
	public int getBug() {
		return bug;
	}
	public void setBug(int bug) {
		this.bug = bug;
	}
	public int getChange() {
		return change;
	}
	public void setChange(int change) {
		this.change = change;
	}
	public int getMaintain() {
		return maintain;
	}
	public void setMaintain(int maintain) {
		this.maintain = maintain;
	}
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public int getPubstat() {
		return pubstat;
	}
	public void setPubstat(int pubstat) {
		this.pubstat = pubstat;
	}

}
