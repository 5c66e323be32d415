/*
 * Holds one project linked to a contract as three string properties (id, name and type), with
 * plain getters and setters and no other logic.
 */
package com.galnevia.process.finance.vo;

/**
 * 合同关联项目
 */
public class ContractProjectVO {
	private String projectid;
	private String projectname;
	private String projecttype;

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getProjecttype() {
		return projecttype;
	}

	public void setProjecttype(String projecttype) {
		this.projecttype = projecttype;
	}
}
