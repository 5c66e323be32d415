/*
 * Carries one mapping between a source phase and project (the pre fields) and a target phase and
 * project (the post fields), plus a separate set of public task fields that have no accessors. The
 * two sets share no storage: a setter such as setPlanstartdate changes only the private field and
 * never the public planStartDate, and wbsmapid is an int kept apart from the String wbsMapID.
 * Every String field starts as "" and every numeric field as 0, so an unfilled row reads as empty
 * rather than null.
 */
package com.galnevia.process.wbs.phase.vo;

/**
 * 映射集成相关值对象
 */
public class PhaseRelationMapVO {

	/**
	 * Integer mapping id, reached through getWbsmapid; the public String wbsMapID below is
	 * independent and must be filled on its own.
	 */
	private int wbsmapid;
	private int prephaseid;
	private String phasename = "";
	private int preprojectid;
	private String projectName = "";
	private int postprojecttype;
	private int plantype;
	/**
	 * Plan dates for the mapped phase are stored as plain text and are not parsed or compared
	 * here.
	 */
	private String planstartdate = "";
	private String planenddate = "";
	private int postphaseid;
	private String postphasename = "";
	private int postprojectid;
	private String postprojectname = "";
	/**
	 * The explicit 0 matches the default that every other int field here gets implicitly.
	 */
	private int postwbstype = 0;
	private int postphasetype;
	private int prewbstype;
	private int modifypersonid;
	/**
	 * These public task fields are read and written directly, and code that uses the getters never
	 * sees them, so each one must be copied separately when filling a row.
	 */
	public String taskID = "";
	public String wbsMapID = "";
	public String taskName = "";
	public String taskStatus = "";
	/**
	 * A float that starts at 0; nothing here bounds its range.
	 */
	public float completePercent = 0;
	public String taskManager = "";
	public String planStartDate = "";
	public String planEndDate = "";
	public String actualStartDate = "";
	public String actualEndDate = "";
	public String description = "";
	public String milestoneortask = "";
	public String wbsCode = "";
	public String forecastStartDate = "";
	public String forecastEndDate = "";
	/**
	 * These private forecast and actual date fields pair with public camel-case fields of similar
	 * names above; the getters return only the private ones.
	 */
	private String forecastdate = "";
	private String forecastenddate = "";
	private String actualstartdate = "";
	private String acutalenddate = "";
	private String phaseStatusName = "";
	
	
	/**
	 * Each accessor pair below only reads or stores its field, with no validation; a String setter
	 * given null replaces the "" default, after which its getter returns null.
	 */
	public int getModifypersonid() {
		return modifypersonid;
	}
	public void setModifypersonid(int modifypersonid) {
		this.modifypersonid = modifypersonid;
	}
	public int getPrewbstype() {
		return prewbstype;
	}
	public void setPrewbstype(int prewbstype) {
		this.prewbstype = prewbstype;
	}
	public String getPhasename() {
		return phasename;
	}
	public void setPhasename(String phasename) {
		this.phasename = phasename;
	}
	public String getPlanenddate() {
		return planenddate;
	}
	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}
	/**
	 * @return planstartdate
	 */
	public String getPlanstartdate() {
		return planstartdate;
	}
	/**
	 * @param planstartdate 要设置的 planstartdate
	 */
	public void setPlanstartdate(String planstartdate) {
		this.planstartdate = planstartdate;
	}
	
	public int getPlantype() {
		return plantype;
	}
	/**
	 * @param plantype 要设置的 plantype
	 */
	public void setPlantype(int plantype) {
		this.plantype = plantype;
	}
	/**
	 * @return postphaseid
	 */
	public int getPostphaseid() {
		return postphaseid;
	}
	/**
	 * @param postphaseid 要设置的 postphaseid
	 */
	public void setPostphaseid(int postphaseid) {
		this.postphaseid = postphaseid;
	}

	/**
	 * @return postphasename
	 */
	public String getPostphasename() {
		return postphasename;
	}
	/**
	 * @param postphasename 要设置的 postphasename
	 */
	public void setPostphasename(String postphasename) {
		this.postphasename = postphasename;
	}
	/**
	 * @return postphasetype
	 */
	public int getPostphasetype() {
		return postphasetype;
	}
	/**
	 * @param postphasetype 要设置的 postphasetype
	 */
	public void setPostphasetype(int postphasetype) {
		this.postphasetype = postphasetype;
	}
	/**
	 * @return postprojectid
	 */
	public int getPostprojectid() {
		return postprojectid;
	}
	/**
	 * @param postprojectid 要设置的 postprojectid
	 */
	public void setPostprojectid(int postprojectid) {
		this.postprojectid = postprojectid;
	}
	/**
	 * @return postwbstype
	 */
	public int getPostwbstype() {
		return postwbstype;
	}
	/**
	 * @param postwbstype 要设置的 postwbstype
	 */
	public void setPostwbstype(int postwbstype) {
		this.postwbstype = postwbstype;
	}

	public String getProjectName() {
		return projectName;
	}
	/**
	 * @param projectName 要设置的 projectName
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public int getPostprojecttype() {
		return postprojecttype;
	}
	public void setPostprojecttype(int postprojecttype) {
		this.postprojecttype = postprojecttype;
	}
	public int getWbsmapid() {
		return wbsmapid;
	}
	public void setWbsmapid(int wbsmapid) {
		this.wbsmapid = wbsmapid;
	}
	public String getPostprojectname() {
		return postprojectname;
	}
	
	/**
	 * @param postprojectname 要设置的 postprojectname
	 */
	public void setPostprojectname(String postprojectname) {
		this.postprojectname = postprojectname;
	}
	/**
	 * @return prephaseid
	 */
	public int getPrephaseid() {
		return prephaseid;
	}
	/**
	 * @param prephaseid 要设置的 prephaseid
	 */
	public void setPrephaseid(int prephaseid) {
		this.prephaseid = prephaseid;
	}
	/**
	 * @return preprojectid
	 */
	public int getPreprojectid() {
		return preprojectid;
	}
	/**
	 * @param preprojectid 要设置的 preprojectid
	 */
	public void setPreprojectid(int preprojectid) {
		this.preprojectid = preprojectid;
	}
	public String getForecastdate() {
		return forecastdate;
	}
	public void setForecastdate(String forecastdate) {
		this.forecastdate = forecastdate;
	}
	public String getForecastenddate() {
		return forecastenddate;
	}
	public void setForecastenddate(String forecastenddate) {
		this.forecastenddate = forecastenddate;
	}
	public String getActualstartdate() {
		return actualstartdate;
	}
	public void setActualstartdate(String actualstartdate) {
		this.actualstartdate = actualstartdate;
	}
	/**
	 * Bean-style tools derive the property name acutalenddate from this accessor pair, so renaming
	 * it changes the property name they bind to.
	 */
	public String getAcutalenddate() {
		return acutalenddate;
	}
	public void setAcutalenddate(String acutalenddate) {
		this.acutalenddate = acutalenddate;
	}
	public String getPhaseStatusName() {
		return phaseStatusName;
	}
	public void setPhaseStatusName(String phaseStatusName) {
		this.phaseStatusName = phaseStatusName;
	}
}
