/*
 * Holds the fields of one assessment report in a mutable bean. Each private field has a plain
 * getter and setter that return or store the value with no check, conversion or side effect. There
 * is no declared constructor, so the implicit public no-argument one yields an object with these
 * starting values: every number is 0, the strings with a "" initializer read as empty, and
 * assesspropose and startdate read as null until set.
 */
package com.galnevia.process.cmmi.assessreport.vo;

public class AssessreportVO {

	private int assessreportid;
	/**
	 * This field, scaleunit, assesstype and assessresult are raw ints with no range enforced, so
	 * any int, negative included, is accepted and stored as given.
	 */
	private int producttype;
	/**
	 * Initialized to "" so a getter called before any setter returns an empty string rather than
	 * null, though passing null to the setter still replaces it with null.
	 */
	private String productauthor="";
	private float productscale;
	private int scaleunit;
	private int assesstype;
	private int assessresult;
	/**
	 * Unlike most string fields here, this one and startdate have no initializer and start as
	 * null.
	 */
	private String assesspropose;
	/**
	 * Dates are kept as plain strings that nothing parses or checks, so any text is stored and any
	 * ordering or date arithmetic is left to the caller.
	 */
	private String startdate;
	private float duration;
	private String assessaddress="";
	private String teamleader="";
	private String checkperson="";
	private String meetingrecorder="";
	private String otherperson="";
	private float teamworkload;
	private float planworkload;
	/**
	 * Stored independently of teamworkload, planworkload and prepareworkload, so setting those
	 * leaves this at 0.0f until setTotalworkload is called. For example, setTeamworkload(2.5f) and
	 * setPlanworkload(1.5f) still give getTotalworkload() == 0.0f.
	 */
	private float totalworkload;
	private float prepareworkload;
	/**
	 * The counts are plain ints with no lower bound and no link between them, so nothing keeps
	 * actualbug at or below actualproblem or compares either with planbug or teamfindbug.
	 */
	private int planbug;
	private int actualproblem;
	private int actualbug;
	private String actualfinish="";
	private String remark="";
	private String modifydate="";
	/**
	 * An int, while modifypersonName beside it is a separate string, so setting one does not
	 * update the other and both must be filled for them to agree.
	 */
	private int modifyperson;
	private String modifypersonName="";
	private String productname="";
	private int teamfindbug;
	
	public int getActualbug() {
		return actualbug;
	}
	public void setActualbug(int actualbug) {
		this.actualbug = actualbug;
	}
	public String getActualfinish() {
		return actualfinish;
	}
	public void setActualfinish(String actualfinish) {
		this.actualfinish = actualfinish;
	}
	public int getActualproblem() {
		return actualproblem;
	}
	public void setActualproblem(int actualproblem) {
		this.actualproblem = actualproblem;
	}
	public String getAssessaddress() {
		return assessaddress;
	}
	public void setAssessaddress(String assessaddress) {
		this.assessaddress = assessaddress;
	}
	public String getAssesspropose() {
		return assesspropose;
	}
	public void setAssesspropose(String assesspropose) {
		this.assesspropose = assesspropose;
	}
	public int getAssessreportid() {
		return assessreportid;
	}
	public void setAssessreportid(int assessreportid) {
		this.assessreportid = assessreportid;
	}
	public int getAssessresult() {
		return assessresult;
	}
	public void setAssessresult(int assessresult) {
		this.assessresult = assessresult;
	}
	public int getAssesstype() {
		return assesstype;
	}
	public void setAssesstype(int assesstype) {
		this.assesstype = assesstype;
	}
	public String getCheckperson() {
		return checkperson;
	}
	public void setCheckperson(String checkperson) {
		this.checkperson = checkperson;
	}
	public float getDuration() {
		return duration;
	}
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public String getMeetingrecorder() {
		return meetingrecorder;
	}
	public void setMeetingrecorder(String meetingrecorder) {
		this.meetingrecorder = meetingrecorder;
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
	public String getOtherperson() {
		return otherperson;
	}
	public void setOtherperson(String otherperson) {
		this.otherperson = otherperson;
	}
	public int getPlanbug() {
		return planbug;
	}
	public void setPlanbug(int planbug) {
		this.planbug = planbug;
	}
	public float getPlanworkload() {
		return planworkload;
	}
	public void setPlanworkload(float planworkload) {
		this.planworkload = planworkload;
	}
	public float getPrepareworkload() {
		return prepareworkload;
	}
	public void setPrepareworkload(float prepareworkload) {
		this.prepareworkload = prepareworkload;
	}
	public String getProductauthor() {
		return productauthor;
	}
	public void setProductauthor(String productauthor) {
		this.productauthor = productauthor;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public float getProductscale() {
		return productscale;
	}
	public void setProductscale(float productscale) {
		this.productscale = productscale;
	}
	public int getProducttype() {
		return producttype;
	}
	public void setProducttype(int producttype) {
		this.producttype = producttype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getScaleunit() {
		return scaleunit;
	}
	public void setScaleunit(int scaleunit) {
		this.scaleunit = scaleunit;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public int getTeamfindbug() {
		return teamfindbug;
	}
	public void setTeamfindbug(int teamfindbug) {
		this.teamfindbug = teamfindbug;
	}
	public String getTeamleader() {
		return teamleader;
	}
	public void setTeamleader(String teamleader) {
		this.teamleader = teamleader;
	}
	public float getTeamworkload() {
		return teamworkload;
	}
	public void setTeamworkload(float teamworkload) {
		this.teamworkload = teamworkload;
	}
	public float getTotalworkload() {
		return totalworkload;
	}
	public void setTotalworkload(float totalworkload) {
		this.totalworkload = totalworkload;
	}
	public String getModifypersonName() {
		return modifypersonName;
	}
	public void setModifypersonName(String modifypersonName) {
		this.modifypersonName = modifypersonName;
	}
	
}
