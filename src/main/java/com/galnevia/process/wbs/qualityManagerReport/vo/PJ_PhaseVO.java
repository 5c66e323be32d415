/*
 * Plain mutable phase record holding its id, its name and its owning project id; phasename
 * defaults to an empty string and the ids to 0.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

/**
 * 项目阶段
 */
public class PJ_PhaseVO {
	private int phaseid;
	private String phasename = "";
	private int projectid;

	public int getPhaseid() {
		return phaseid;
	}

	public void setPhaseid(int phaseid) {
		this.phaseid = phaseid;
	}

	public String getPhasename() {
		return phasename;
	}

	public void setPhasename(String phasename) {
		this.phasename = phasename;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

}
