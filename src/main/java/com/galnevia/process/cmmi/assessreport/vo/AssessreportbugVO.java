/*
 * Holds one defect entry in a mutable bean with plain getters and setters and no logic. Its
 * assessreportid is an int of the same form as the id in AssessreportVO, but nothing here checks
 * that it refers to an existing report. Only buglocation and remark start as ""; the other strings
 * start as null and the numbers as 0.
 */
package com.galnevia.process.cmmi.assessreport.vo;

public class AssessreportbugVO {

	private String buglocation="";
	private int bugid;
	private String bugpropose;
	/**
	 * Severity, type, category and state are raw ints stored as given, with no range or allowed
	 * set checked.
	 */
	private int bugserious;
	private int bugtype;
	private String checklist;
	private int bugcategory;
	private String findperson;
	private String checkperson;
	private float planworkload;
	/**
	 * Kept as a string with no parsing, so a value in any format is stored without error.
	 */
	private String expire;
	/**
	 * A String here, whereas AssessreportVO keeps modifyperson as an int, so values cannot be
	 * copied between the two without conversion.
	 */
	private String modifyperson;
	/**
	 * Independent of planworkload, and neither value is derived from the other.
	 */
	private float actualworkload;
	/**
	 * Starts at 0, the same as an explicitly set 0, so an unset state cannot be told apart from
	 * one set to 0.
	 */
	private int state;
	private int assessreportid;
	private String remark="";
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public float getActualworkload() {
		return actualworkload;
	}
	public void setActualworkload(float actualworkload) {
		this.actualworkload = actualworkload;
	}
	public int getAssessreportid() {
		return assessreportid;
	}
	public void setAssessreportid(int assessreportid) {
		this.assessreportid = assessreportid;
	}
	public int getBugcategory() {
		return bugcategory;
	}
	public void setBugcategory(int bugcategory) {
		this.bugcategory = bugcategory;
	}
	public int getBugid() {
		return bugid;
	}
	public void setBugid(int bugid) {
		this.bugid = bugid;
	}
	public String getBuglocation() {
		return buglocation;
	}
	public void setBuglocation(String buglocation) {
		this.buglocation = buglocation;
	}
	public String getBugpropose() {
		return bugpropose;
	}
	public void setBugpropose(String bugpropose) {
		this.bugpropose = bugpropose;
	}
	public int getBugserious() {
		return bugserious;
	}
	public void setBugserious(int bugserious) {
		this.bugserious = bugserious;
	}
	public int getBugtype() {
		return bugtype;
	}
	public void setBugtype(int bugtype) {
		this.bugtype = bugtype;
	}
	public String getChecklist() {
		return checklist;
	}
	public void setChecklist(String checklist) {
		this.checklist = checklist;
	}
	public String getCheckperson() {
		return checkperson;
	}
	public void setCheckperson(String checkperson) {
		this.checkperson = checkperson;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getFindperson() {
		return findperson;
	}
	public void setFindperson(String findperson) {
		this.findperson = findperson;
	}
	public String getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(String modifyperson) {
		this.modifyperson = modifyperson;
	}
	public float getPlanworkload() {
		return planworkload;
	}
	public void setPlanworkload(float planworkload) {
		this.planworkload = planworkload;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
