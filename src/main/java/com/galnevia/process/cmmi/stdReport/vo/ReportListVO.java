/*
 * Plain data holder for one report-list row: a numeric record id and project type, plus string
 * document type, code, planned start and end dates, creation date, project id and tt. Each field
 * has a getter and a setter that do no validation or conversion. Dates stay as strings in whatever
 * format the caller supplies.
 */
package com.galnevia.process.cmmi.stdReport.vo;

public class ReportListVO {

	/**
	 * 记录文档表id
	 */
	private int rptID ;
	/**
	 * 项目类型
	 */
	private int projectType ;
	/**
	 * 文档类型
	 */
	private String rptType ;
	private String rptCode ;
	/**
	 *计划开始日期
	 */
	private String startDate ;
	/**
	 * 计划结束日期
	 */
	private String endDate ;
	/**
	 * 创建日期
	 */
	private String createDate ;
	/**
	 * 项目id
	 */
	private String projectid;
	private String tt;
	
	
	/**
	 * Accessors return fields exactly as stored, so an unset int reads 0 and an unset String reads
	 * null.
	 */
	public int getRptID() {
		return rptID;
	}
	public void setRptID(int rptID) {
		this.rptID = rptID;
	}
	public int getProjectType() {
		return projectType;
	}
	public void setProjectType(int projectType) {
		this.projectType = projectType;
	}
	public String getRptType() {
		return rptType;
	}
	public void setRptType(String rptType) {
		this.rptType = rptType;
	}
	public String getRptCode() {
		return rptCode;
	}
	public void setRptCode(String rptCode) {
		this.rptCode = rptCode;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getProjectid() {
		return projectid;
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public String getTt() {
		return tt;
	}
	public void setTt(String tt) {
		this.tt = tt;
	}
	
}
