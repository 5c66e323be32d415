/*
 * Holds one saved audit item result, keyed by item id, project id and report id. It carries an
 * execution record with its description and an audit record with its bug description. The ints
 * default to 0, unlike the -10 starting value in Cfg_SupItemTree.
 */
package com.galnevia.process.wbs.projectAuditReport.vo;

/**
 * 项目审计内容表
 */
public class PJSupreportItemVO {
	private int supitemid; // 项目审计项id
	private int projectid; // 项目编号
	/**
	 * Each record is paired with its own text field: description goes with executerecord, and
	 * bugdescription goes with auditrecord.
	 */
	private int executerecord;// 审计执行率
	private String description = ""; // 执行率底下对应审计描述
	private int auditrecord; // 评测错误率
	private String bugdescription = ""; // 评测错误率底下对应审计描述
	private int supreportid;// 项目审计报告编号

	public int getAuditrecord() {
		return auditrecord;
	}

	public void setAuditrecord(int auditrecord) {
		this.auditrecord = auditrecord;
	}

	public String getBugdescription() {
		return bugdescription;
	}

	public void setBugdescription(String bugdescription) {
		this.bugdescription = bugdescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExecuterecord() {
		return executerecord;
	}

	public void setExecuterecord(int executerecord) {
		this.executerecord = executerecord;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public int getSupitemid() {
		return supitemid;
	}

	public void setSupitemid(int supitemid) {
		this.supitemid = supitemid;
	}

	public int getSupreportid() {
		return supreportid;
	}

	public void setSupreportid(int supreportid) {
		this.supreportid = supreportid;
	}

}
