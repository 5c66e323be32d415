/*
 * Plain mutable holder that pairs a project id and name with one task's id, name and description,
 * plus a remark and, separately for the Pj and Tk sides, a modify date, a modifying person's int
 * id and that person's name; it has only a no-argument constructor and one getter and setter per
 * field, none of which checks its value.
 */
package com.galnevia.process.system.othermanage.vo;

public class OtherManagerVO {
	/**
	 * Fields start at Java defaults, so ids read 0 and every String reads null until a setter
	 * runs.
	 */
	public OtherManagerVO()
	{
	}
	private int projectId;
	private String projectName;
	private int taskId;
	private String descriptionOfTk;
	private String remark;
	/**
	 * Dates are kept as plain Strings; no format is parsed or enforced here.
	 */
	private String modifydateOfPj;
	/**
	 * The person id and the matching name field are set independently, and nothing here keeps the
	 * two consistent.
	 */
	private int modifypersonOfPj;
	private String modifypersonNameOfPj;
	private String modifydateOfTk;
	private int modifypersonOfTk;
	private String modifypersonNameOfTk;
	private String taskName;//任务名称
	 
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public  int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	public   String getDescriptionOfTk() {
		return descriptionOfTk;
	}
	public void setDescriptionOfTk(String descriptionOfTk) {
		this.descriptionOfTk = descriptionOfTk;
	}
	
	public   String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public   String getModifydateOfPj() {
		return modifydateOfPj;
	}
	public void setModifydateOfPj(String modifydateOfPjPj) {
		this.modifydateOfPj = modifydateOfPjPj;
	}
	
	public   int getModifypersonOfPj() {
		return modifypersonOfPj;
	}
	public void setModifypersonOfPj(int modifypersonOfPjPj) {
		this.modifypersonOfPj = modifypersonOfPjPj;
	}
	
	public   String getModifypersonNameOfPj() {
		return modifypersonNameOfPj;
	}
	public void setModifypersonNameOfPj(String modifypersonNameOfPj) {
		this.modifypersonNameOfPj = modifypersonNameOfPj;
	}
	
	public   String getModifydateOfTk() {
		return modifydateOfTk;
	}
	public void setModifydateOfTk(String modifydateOfTkTk) {
		this.modifydateOfTk = modifydateOfTkTk;
	}
	
	public   int getModifypersonOfTk() {
		return modifypersonOfTk;
	}
	public void setModifypersonOfTk(int modifypersonOfTkUid) {
		this.modifypersonOfTk = modifypersonOfTkUid;
	}
	
	public   String getModifypersonNameOfTk() {
		return modifypersonNameOfTk;
	}
	public void setModifypersonNameOfTk(String modifypersonNameOfTk) {
		this.modifypersonNameOfTk = modifypersonNameOfTk;
	}
	
	public   String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
