/*
 * Value holder for a person assigned in a project organization: contact details, duty, and the org
 * WBS id that links the person to a role, with an embedded ProjectOrgRole for that role's details.
 * The public constructor and the package-private one leave projectOrgRole in different states, so
 * code that reads it must know which constructor built the object.
 */
package com.galnevia.process.wbs.project.org.vo;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProjectOrgUser {
	int orguserid;
	String username;
	String departmentname;
	String duty;
	String phonenumber;
	String email;
	int orgwbsid;
	ProjectOrgRole projectOrgRole;
	/**
	 * orguserid and orgwbsid keep the int default 0, strings start empty, and a default
	 * ProjectOrgRole is attached, so getProjectOrgRole() returns a non-null object until a setter
	 * replaces it.
	 */
	public ProjectOrgUser(){
		this.username = "";
		this.departmentname = "";
		this.duty = "";
		this.phonenumber = "";
		this.email = "";
		this.projectOrgRole = new ProjectOrgRole();
	}
	/**
	 * Unlike the no-argument constructor, this one creates no ProjectOrgRole, so projectOrgRole
	 * stays null and the role is tied to the user only through orgwbsid.
	 */
	ProjectOrgUser(int orguserid, String username, String departmentname, String duty, String phonenumber, String email, int orgwbsid){
		this.orguserid = orguserid;
		this.username = username;
		this.departmentname = departmentname;
		this.duty = duty;
		this.phonenumber = phonenumber;
		this.email = email;
		this.orgwbsid = orgwbsid;
	}

	/**
	 * Only the scalar fields are printed; projectOrgRole is left out of the output.
	 */
	public String toString(){
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        .append("orguserid", this.orguserid)
        .append("username", this.username)
        .append("departmentname", this.departmentname)
        .append("duty", this.duty)
        .append("phonenumber", this.phonenumber)
        .append("email", this.email)
        .append("orgwbsid", this.orgwbsid)
        .toString();
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getOrguserid() {
		return orguserid;
	}

	public void setOrguserid(int orguserid) {
		this.orguserid = orguserid;
	}

	public int getOrgwbsid() {
		return orgwbsid;
	}

	public void setOrgwbsid(int orgwbsid) {
		this.orgwbsid = orgwbsid;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ProjectOrgRole getProjectOrgRole() {
		return projectOrgRole;
	}

	public void setProjectOrgRole(ProjectOrgRole projectOrgRole) {
		this.projectOrgRole = projectOrgRole;
	}

}
