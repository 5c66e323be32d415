/*
 * Holds the header of one quality report: ids and names for the report, its project and the
 * quality person, dates, an assessment, title, description and three analysis or status texts,
 * plus who last modified it. Every field has a plain getter and setter with no validation, and
 * qtyreportid is the same field name the row classes in this package carry alongside reportname.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QualityReportVO {

	
	private int qtyreportid; 
	/**
	 * reportdate is the only String field left null until set; every other String here, modifydate
	 * included, starts as an empty string.
	 */
	private String reportdate;  
	private String reportname="";
	/**
	 * qualitypersonid is an int while qualityengineerid below is a String, so the two cannot be
	 * compared directly.
	 */
	private int qualitypersonid;
	private String qualitypersonname="";
	private String qualityengineerid="";
	private String remark="";                               
	private String assess ="";
	private String title = "";
	private String description = "";              
	private String configstatus = "";
	private String buganalyse= "";
	private String testanalyse= "";
	private String modifydate= "";
	/**
	 * modifyperson is an int and starts at 0; nothing here sets modifydate or modifyperson
	 * automatically when other setters run.
	 */
	private int modifyperson;
	/**
	 * projectid and projectname are stored independently; setting one does not look up or change
	 * the other.
	 */
	private int projectid;
	private String projectname="";
	
	public String getAssess() {
		return assess;
	}
	public void setAssess(String assess) {
		this.assess = assess;
	}
	public String getBuganalyse() {
		return buganalyse;
	}
	public void setBuganalyse(String buganalyse) {
		this.buganalyse = buganalyse;
	}
	public String getConfigstatus() {
		return configstatus;
	}
	public void setConfigstatus(String configstatus) {
		this.configstatus = configstatus;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	public int getProjectid() {
		return projectid;
	}
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public int getQtyreportid() {
		return qtyreportid;
	}
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public String getQualityengineerid() {
		return qualityengineerid;
	}
	public void setQualityengineerid(String qualityengineerid) {
		this.qualityengineerid = qualityengineerid;
	}
	public int getQualitypersonid() {
		return qualitypersonid;
	}
	public void setQualitypersonid(int qualitypersonid) {
		this.qualitypersonid = qualitypersonid;
	}
	public String getQualitypersonname() {
		return qualitypersonname;
	}
	public void setQualitypersonname(String qualitypersonname) {
		this.qualitypersonname = qualitypersonname;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getReportdate() {
		return reportdate;
	}
	public void setReportdate(String reportdate) {
		this.reportdate = reportdate;
	}
	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getTestanalyse() {
		return testanalyse;
	}
	public void setTestanalyse(String testanalyse) {
		this.testanalyse = testanalyse;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
