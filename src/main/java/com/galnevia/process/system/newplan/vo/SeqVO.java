/*
 * Carries five string identifiers: project, phase, recodeentity, recode and work item. Each has a
 * plain getter and setter. Nothing is validated or converted, so any field never set stays null.
 */
package com.galnevia.process.system.newplan.vo;

public class SeqVO {
	private String projectid;

	private String phaseid;

	/**
	 * Like the other ids, this is held as text, so callers that need a number must parse it
	 * themselves.
	 */
	private String recodeentityid;

	private String recodeid;

	private String workitemid;

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getPhaseid() {
		return phaseid;
	}

	public void setPhaseid(String phaseid) {
		this.phaseid = phaseid;
	}

	public String getRecodeentityid() {
		return recodeentityid;
	}

	public void setRecodeentityid(String recodeentityid) {
		this.recodeentityid = recodeentityid;
	}

	public String getRecodeid() {
		return recodeid;
	}

	public void setRecodeid(String recodeid) {
		this.recodeid = recodeid;
	}

	public String getWorkitemid() {
		return workitemid;
	}

	public void setWorkitemid(String workitemid) {
		this.workitemid = workitemid;
	}
}
