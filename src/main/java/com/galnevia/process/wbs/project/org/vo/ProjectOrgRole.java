/*
 * Plain value holder for one role in a project's organization: ids for the org WBS node and the
 * project, plus unit, role name and duty text. The fields are package-visible, so classes in the
 * same package can read them directly as well as through the accessors.
 */
package com.galnevia.process.wbs.project.org.vo;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProjectOrgRole {
	int orgwbsId;
	int projectId;
	String orgunit;
	String rolename;
	String duty;
	/**
	 * Ids default to 0 and strings to empty rather than null, so callers can format or compare the
	 * text fields without null checks.
	 */
	public ProjectOrgRole(){
		this.orgwbsId = 0;
		this.projectId = 0;
		this.orgunit = "";
		this.rolename = "";
		this.duty = "";
	}
	ProjectOrgRole(int orgwbsId, int projectId, String orgunit, String rolename,String duty){
		this.orgwbsId = orgwbsId;
		this.projectId = projectId;
		this.orgunit = orgunit;
		this.rolename = rolename;
		this.duty = duty;
	}
	/**
	 * Builds a multi-line dump of the fields with commons-lang, one name=value pair per line, for
	 * logging.
	 */
	public String toString(){
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        .append("orgwbsId", this.orgwbsId)
        .append("projectId", this.projectId)
        .append("orgunit", this.orgunit)
        .append("orgunit", this.orgunit)
        .append("rolename", this.rolename)
        .append("duty", this.duty)
        .toString();
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getOrgunit() {
		return orgunit;
	}
	public void setOrgunit(String orgunit) {
		this.orgunit = orgunit;
	}
	public int getOrgwbsId() {
		return orgwbsId;
	}
	public void setOrgwbsId(int orgwbsId) {
		this.orgwbsId = orgwbsId;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	
}
