/*
 * Gathers one task's fields: identity, project and parent links, plan dates, creator and modifier,
 * counts of resources, files and flows, progress and notification flags. Each private field has a
 * plain getter and setter, and none of them checks, converts or derives anything, so callers fill
 * the object and read values back unchanged. Most String fields start as empty strings, so getters
 * return "" instead of null until set, but modifyDate and percentXML start as null. Two list
 * fields are created for each instance and handed out live by their getters.
 */
package com.galnevia.process.wbs.task.vo;

import java.util.ArrayList;

public class ResqTaskInfoVO {
	private int taskID;
	private int projectID;
	private String projectName = "";
	private String taskName = "";
	private String planStartDate = "";
	private String planEndDate = "";
	/**
	 * Set to 0 explicitly, the same value an uninitialized int would get, so a task with no parent
	 * set reads back 0.
	 */
	private int parentTaskID = 0;
	private String parentTaskName = "";
	/**
	 * No initializer, so this starts as null, unlike the neighbouring strings.
	 */
	private String modifyDate;
	private int modifyPerson;
	private int crtuserid;
	private String crtuserName = "";
	private String modifyPersonName = "";
	private String crtdate = "";
	private int delFlag;
	/**
	 * Held as a whole int, while workloadtime below keeps a double, so setWorkload cannot carry a
	 * fractional value.
	 */
	private int workload;
	private int send;
	private int sendSMS;
	private String message = "";
	private int status;
	private int incharge;
	private String taskCode = "";
	private int tasktype;
	private int assignmentid;
	private String assignmentName = "";
	private int resources;
	private int files;
	private int flows;
	private int schedule;
	private double percent;
	/**
	 * Starts as null, not an empty string, so callers reading it must handle null.
	 */
	private String percentXML;
	private String fordays = "";
	private double workloadtime;
	private int effortMode;
	private int tracktype;
	private String taskremark="";
	/**
	 * These two fields are public and have no accessors, so they are read and written directly.
	 */
	public int linkucmstat;
	public int tasktypeName;

	/**
	 * Both lists are raw ArrayList instances created for each object; their elements are untyped
	 * and need a cast when read.
	 */
	private ArrayList resourcelist = new ArrayList();
	private ArrayList sendEmaliUserID = new ArrayList();

	/**
	 * Returns the live list, so adding to the result changes this object's contents.
	 */
	public ArrayList getSendEmaliUserID() {
		return sendEmaliUserID;
	}

	/**
	 * Keeps the passed reference as it is; a null argument makes the getter return null.
	 */
	public void setSendEmaliUserID(ArrayList sendEmaliUserID) {
		this.sendEmaliUserID = sendEmaliUserID;
	}

	public ArrayList getResourcelist() {
		return resourcelist;
	}

	public void setResourcelist(ArrayList resourcelist) {
		this.resourcelist = resourcelist;
	}

	/**
	 * Returns the whole-number workload; a value set through setWorkloadtime is kept separately
	 * and does not show here.
	 */
	public int getWorkload() {
		return workload;
	}

	public void setWorkload(int workload) {
		this.workload = workload;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	/**
	 * The int field is widened to long on return, so callers get a long even though
	 * setParentTaskID only accepts an int.
	 */
	public long getParentTaskID() {
		return parentTaskID;
	}

	public void setParentTaskID(int parentTaskID) {
		this.parentTaskID = parentTaskID;
	}

	public String getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(String planEndDate) {
		this.planEndDate = planEndDate;
	}

	public String getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanStartDate(String planStartDate) {
		this.planStartDate = planStartDate;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getParentTaskName() {
		return parentTaskName;
	}

	public void setParentTaskName(String parentTaskName) {
		this.parentTaskName = parentTaskName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIncharge() {
		return incharge;
	}

	public void setIncharge(int incharge) {
		this.incharge = incharge;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCrtdate() {
		return crtdate;
	}

	public void setCrtdate(String crtdate) {
		this.crtdate = crtdate;
	}

	public int getCrtuserid() {
		return crtuserid;
	}

	public void setCrtuserid(int crtuserid) {
		this.crtuserid = crtuserid;
	}

	public String getCrtuserName() {
		return crtuserName;
	}

	public void setCrtuserName(String crtuserName) {
		this.crtuserName = crtuserName;
	}

	public String getModifyPersonName() {
		return modifyPersonName;
	}

	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}

	public int getAssignmentid() {
		return assignmentid;
	}

	public void setAssignmentid(int assignmentid) {
		this.assignmentid = assignmentid;
	}

	public String getAssignmentName() {
		return assignmentName;
	}

	public void setAssignmentName(String assignmentName) {
		this.assignmentName = assignmentName;
	}

	public int getFiles() {
		return files;
	}

	public void setFiles(int files) {
		this.files = files;
	}

	public int getFlows() {
		return flows;
	}

	public void setFlows(int flows) {
		this.flows = flows;
	}

	/**
	 * Plain string with an empty default; nothing here parses or checks its content.
	 */
	public String getFordays() {
		return fordays;
	}

	public void setFordays(String fordays) {
		this.fordays = fordays;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getResources() {
		return resources;
	}

	public void setResources(int resources) {
		this.resources = resources;
	}

	public int getSchedule() {
		return schedule;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public int getTasktype() {
		return tasktype;
	}

	public void setTasktype(int tasktype) {
		this.tasktype = tasktype;
	}

	public double getWorkloadtime() {
		return workloadtime;
	}

	public void setWorkloadtime(double workloadtime) {
		this.workloadtime = workloadtime;
	}

	/**
	 * May return null, since percentXML has no default value.
	 */
	public String getPercentXML() {
		return percentXML;
	}

	public void setPercentXML(String percentXML) {
		this.percentXML = percentXML;
	}

	public int getEffortMode() {
		return effortMode;
	}

	public void setEffortMode(int effortMode) {
		this.effortMode = effortMode;
	}

	public int getTracktype() {
		return tracktype;
	}

	public void setTracktype(int tracktype) {
		this.tracktype = tracktype;
	}

	public int getSendSMS() {
		return sendSMS;
	}

	public void setSendSMS(int sendSMS) {
		this.sendSMS = sendSMS;
	}

	public String getTaskremark() {
		return taskremark;
	}

	public void setTaskremark(String taskremark) {
		this.taskremark = taskremark;
	}

}
