/*
 * Carries one project's row in a resource-request queue: its identity, department and request
 * counts, held in public fields that also have accessors.
 */
package com.galnevia.process.resource.vo;

public class ResReqQueueVO {

	public long projectid;
	public String projectcode;
	public String projectname;
	public String deptname;
	/**
	 * Counts of resource requests and of verified requests for the project.
	 */
	public int resreqnum;
	public int resverifiednum;
	/**
	 * Reachable only as a public field, since no getter or setter is defined for it.
	 */
	public int unconfirm;
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getProjectcode() {
		return projectcode;
	}
	public void setProjectcode(String projectcode) {
		this.projectcode = projectcode;
	}
	public long getProjectid() {
		return projectid;
	}
	public void setProjectid(long projectid) {
		this.projectid = projectid;
	}
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public int getResreqnum() {
		return resreqnum;
	}
	public void setResreqnum(int resreqnum) {
		this.resreqnum = resreqnum;
	}
	public int getResverifiednum() {
		return resverifiednum;
	}
	public void setResverifiednum(int resverifiednum) {
		this.resverifiednum = resverifiednum;
	}

}
