/*
 * Plain value holder for one bug record. All string fields start as "" and bug_id starts at 0.
 * Setters store whatever they receive, null included, and nothing is validated.
 */
package com.galnevia.business.utils.synchronization;

/**
 * BUG跟踪系统——BUG值类
 *
 */
public class BugVO {

	private int bug_id;
	private String detected_by=""; 
	/**
	 * Dates such as detection_date and plandate are kept as text, with no format enforced.
	 */
	private String detection_date=""; 
	private String detection_version=""; 
	private String status=""; 
    private String dev_comments=""; 
    private String summary=""; 
    private String plandate=""; 
    private String remark=""; 
    private String tester=""; 
    private String development=""; 
    private String severity=""; 
    private String module=""; 
    private String type=""; 
    /**
     * bug_from and projectcode have the same names and types as the fields on BugHistoryVO.
     */
    private String bug_from=""; 
    private String projectcode=""; 
    private String priority=""; 
	public String getBug_from() {
		return bug_from;
	}
	public void setBug_from(String bug_from) {
		this.bug_from = bug_from;
	}
	public int getBug_id() {
		return bug_id;
	}
	public void setBug_id(int bug_id) {
		this.bug_id = bug_id;
	}
	public String getDetected_by() {
		return detected_by;
	}
	public void setDetected_by(String detected_by) {
		this.detected_by = detected_by;
	}
	public String getDetection_date() {
		return detection_date;
	}
	public void setDetection_date(String detection_date) {
		this.detection_date = detection_date;
	}
	public String getDetection_version() {
		return detection_version;
	}
	public void setDetection_version(String detection_version) {
		this.detection_version = detection_version;
	}
	public String getDev_comments() {
		return dev_comments;
	}
	public void setDev_comments(String dev_comments) {
		this.dev_comments = dev_comments;
	}
	public String getDevelopment() {
		return development;
	}
	public void setDevelopment(String development) {
		this.development = development;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getPlandate() {
		return plandate;
	}
	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getProjectcode() {
		return projectcode;
	}
	public void setProjectcode(String projectcode) {
		this.projectcode = projectcode;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTester() {
		return tester;
	}
	public void setTester(String tester) {
		this.tester = tester;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
