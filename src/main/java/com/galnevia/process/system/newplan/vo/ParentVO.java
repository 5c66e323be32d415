/*
 * Holds a phase id and name with the project id and name, all as Strings that start empty. These
 * match the phase and project fields of SearchPhaseVO, without its planned dates.
 */
package com.galnevia.process.system.newplan.vo;

public class ParentVO {

	private String phaseID = "";
	private String phaseName = "";
	private String projectID = "";
	private String projectName = "";

	public String getPhaseID() {
		return phaseID;
	}
	public void setPhaseID(String phaseID) {
		this.phaseID = phaseID;
	}
	public String getPhaseName() {
		return phaseName;
	}
	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}
	public String getProjectID() {
		return projectID;
	}
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
