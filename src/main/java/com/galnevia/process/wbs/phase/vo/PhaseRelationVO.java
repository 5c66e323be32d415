/*
 * Describes one relation between a phase in a project and a predecessor phase in a possibly
 * different project (prephaseid, preprojectid), with a relation id, a flag, a complete flag, type
 * values and plan and actual dates. Fields are private and reached only through plain accessors;
 * Strings start as "" and ints as 0.
 */
package com.galnevia.process.wbs.phase.vo;

/**
 * 集成相关值对象
 */
public class PhaseRelationVO {

	private int phaseid;
	private String phasename = "";
	private int projectid;
	private String projectName = "";
	/**
	 * Flag values are plain ints; this class does not limit them to any set of codes.
	 */
	private int flag;
	private int completeflag;
	/**
	 * Dates are held as text, unparsed and unchecked.
	 */
	private String plandate = "";
	private String actualdate = "";
	private int taskrelationid;
	/**
	 * prephaseid and preprojectid identify the predecessor end of the relation, matching phaseid
	 * and projectid above for this end.
	 */
	private int prephaseid;
	private int preprojectid;
	/**
	 * The explicit 0 initialisers on the last three fields equal the defaults of the other int
	 * fields.
	 */
	private int myselfproject = 0;	
	private int relatetype = 0;
	private int typeid=0;
	
	public int getRelatetype() {
		return relatetype;
	}
	public void setRelatetype(int relatetype) {
		this.relatetype = relatetype;
	}

	
	public int getMyselfproject() {
		return myselfproject;
	}
	public void setMyselfproject(int myselfproject) {
		this.myselfproject = myselfproject;
	}

	
	public int getPrephaseid() {
		return prephaseid;
	}
	public void setPrephaseid(int prephaseid) {
		this.prephaseid = prephaseid;
	}
	public int getPreprojectid() {
		return preprojectid;
	}
	public void setPreprojectid(int preprojectid) {
		this.preprojectid = preprojectid;
	}
	public int getTaskrelationid() {
		return taskrelationid;
	}
	public void setTaskrelationid(int taskrelationid) {
		this.taskrelationid = taskrelationid;
	}
	/**
	 * Setters store the given value unchecked; a String setter given null makes the matching
	 * getter return null instead of "".
	 */
	public String getActualdate() {
		return actualdate;
	}
	public void setActualdate(String actualdate) {
		this.actualdate = actualdate;
	}
	public int getCompleteflag() {
		return completeflag;
	}
	public void setCompleteflag(int completeflag) {
		this.completeflag = completeflag;
	}

	/**
	 * @return flag
	 */
	public int getFlag() {
		return flag;
	}
	/**
	 * @param flag 要设置的 flag
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * @return phaseid
	 */
	public int getPhaseid() {
		return phaseid;
	}
	/**
	 * @param phaseid 要设置的 phaseid
	 */
	public void setPhaseid(int phaseid) {
		this.phaseid = phaseid;
	}
	/**
	 * @return phasename
	 */
	public String getPhasename() {
		return phasename;
	}
	/**
	 * @param phasename 要设置的 phasename
	 */
	public void setPhasename(String phasename) {
		this.phasename = phasename;
	}
	/**
	 * @return plandate
	 */
	public String getPlandate() {
		return plandate;
	}
	/**
	 * @param plandate 要设置的 plandate
	 */
	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}
	/**
	 * @return projectid
	 */
	public int getProjectid() {
		return projectid;
	}
	/**
	 * @param projectid 要设置的 projectid
	 */
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	/**
	 * @return projectName
	 */
	public String getProjectName() {
		return projectName;
	}
	/**
	 * @param projectName 要设置的 projectName
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
}
