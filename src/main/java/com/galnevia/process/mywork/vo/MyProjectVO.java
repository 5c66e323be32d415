/*
 * Holds one project's id, name, ProjectResAssignmentVO and a verified flag as plain public fields.
 */
package com.galnevia.process.mywork.vo;

import com.galnevia.process.resource.vo.ProjectResAssignmentVO;

public class MyProjectVO {
	/**
	 * ProjectID
	 */
	public long projectid;
	/**
	 * ProjectName
	 */
	public String projectname;
	/**
	 * assign
	 */
	public ProjectResAssignmentVO assign;
	/**
	 * verified
	 */
	public boolean verified;

}
