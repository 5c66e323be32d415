package com.galnevia.process.wbs.projectManagerTerm.vo;

/**
 * 
 * @performance class项目经理任期区间VO承载，Get/Set函数
 */
public class PMAssignmentVO {
	private int pmassignmentid; //主键
	private String pmname = ""; //初始化为空
	private int projectid;      //项目ID
	private String projectname; //项目名称
	private String startdate;   //起始日期 
	private String enddate;     //结束日期
	private String projectCode = "";  //初始化为空
	private String pmID;
	
	
	public String getPmID() {
		return pmID;
	}
	public void setPmID(String pmID) {
		this.pmID = pmID;
	}
	/**
	 * @return Returns the enddate.
	 */
	public String getEnddate() {
		return enddate;
	}
	/**
	 * @param enddate The enddate to set.
	 */
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	/**
	 * @return Returns the pmassignmentid.
	 */
	public int getPmassignmentid() {
		return pmassignmentid;
	}
	/**
	 * @param pmassignmentid The pmassignmentid to set.
	 */
	public void setPmassignmentid(int pmassignmentid) {
		this.pmassignmentid = pmassignmentid;
	}
	/**
	 * @return Returns the pmname.
	 */
	public String getPmname() {
		return pmname;
	}
	/**
	 * @param pmname The pmname to set.
	 */
	public void setPmname(String pmname) {
		this.pmname = pmname;
	}
	/**
	 * @return Returns the projectid.
	 */
	public int getProjectid() {
		return projectid;
	}
	/**
	 * @param projectid The projectid to set.
	 */
	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
	/**
	 * @return Returns the projectname.
	 */
	public String getProjectname() {
		return projectname;
	}
	/**
	 * @param projectname The projectname to set.
	 */
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	/**
	 * @return Returns the startdate.
	 */
	public String getStartdate() {
		return startdate;
	}
	/**
	 * @param startdate The startdate to set.
	 */
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	/**
	 * @return Returns the projectCode.
	 */
	public String getProjectCode() {
		return projectCode;
	}
	/**
	 * @param projectCode The projectCode to set.
	 */
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
}
