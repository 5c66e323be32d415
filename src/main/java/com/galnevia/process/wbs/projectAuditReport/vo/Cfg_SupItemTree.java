/*
 * Holds one node of the audit item tree: its id, the parent's id, a sequence key for ordering
 * within the tree, a name and text fields, and the execution and audit records entered for it.
 */
package com.galnevia.process.wbs.projectAuditReport.vo;

public class Cfg_SupItemTree {

	private int supitemid; // 审计项的id字段
	private String itemname = ""; // 项目审计项的名称
	private int parentsupitemid; // 上一级审计项的id
	private String sequencekey = ""; // 在树中的顺序号
	private String description = ""; // 给定的说明或描述
	private String impitem = "";
	/**
	 * Both record fields start at -10, not 0, so a node whose record was never set can be told
	 * apart from one recorded as 0.
	 */
	private int executerecord = -10; // 审计执行率
	private String supDescription = ""; // 执行率底下对应审计描述
	/**
	 * Holds the value that goes with the supBugDescription text and has the same -10 starting
	 * value as executerecord.
	 */
	private int auditrecord = -10;
	private String supBugDescription = "";// 评测错误率文本域

	public int getAuditrecord() {
		return auditrecord;
	}

	public void setAuditrecord(int auditrecord) {
		this.auditrecord = auditrecord;
	}

	public String getSupBugDescription() {
		return supBugDescription;
	}

	public void setSupBugDescription(String supBugDescription) {
		this.supBugDescription = supBugDescription;
	}

	public int getExecuterecord() {
		return executerecord;
	}

	public void setExecuterecord(int executerecord) {
		this.executerecord = executerecord;
	}

	public String getSupDescription() {
		return supDescription;
	}

	public void setSupDescription(String supDescription) {
		this.supDescription = supDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public int getParentsupitemid() {
		return parentsupitemid;
	}

	public void setParentsupitemid(int parentsupitemid) {
		this.parentsupitemid = parentsupitemid;
	}

	public String getSequencekey() {
		return sequencekey;
	}

	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}

	public int getSupitemid() {
		return supitemid;
	}

	public void setSupitemid(int supitemid) {
		this.supitemid = supitemid;
	}

	public String getImpitem() {
		return impitem;
	}

	public void setImpitem(String impitem) {
		this.impitem = impitem;
	}

}
