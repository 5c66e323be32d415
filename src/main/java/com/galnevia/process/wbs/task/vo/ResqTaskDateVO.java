/*
 * Carries a task's progress update, with percent, workload, plan end and actual dates, message and
 * modifier, through getter and setter pairs that have no logic of their own. String fields start
 * as empty strings except modifyDate, so most getters return "" rather than null until they are
 * set. The hislist list is created for each instance, and its getter hands back the live list, so
 * callers can add to it in place.
 */
package com.galnevia.process.wbs.task.vo;

import java.util.ArrayList;

public class ResqTaskDateVO
 {
	private int taskID;
	private int projectID;
	private double percent;
	private String planenddate="";
	private String actualstartdate="";
	private String actualenddate="";
	private double workload;
	private String message="";
	/**
	 * Unlike the other strings this one has no initializer, so getModifyDate returns null until
	 * setModifyDate is called.
	 */
	private String modifyDate;
	private int modifyPerson;
	private String modifyPersonName = "";
	private int send;
	private int tracktype;
	private int checkoutflag;
	
	

	/**
	 * Raw ArrayList with no element type, so any object can be added and callers must cast what
	 * they read.
	 */
	private ArrayList hislist=new ArrayList();
	
	
	public String getActualenddate() {
		return actualenddate;
	}
	public void setActualenddate(String actualenddate) {
		this.actualenddate = actualenddate;
	}
	public String getActualstartdate() {
		return actualstartdate;
	}
	public void setActualstartdate(String actualstartdate) {
		this.actualstartdate = actualstartdate;
	}
	public ArrayList getHislist() {
		return hislist;
	}
	/**
	 * Stores the given reference, not a copy, so later changes made by the caller show here;
	 * passing null makes getHislist return null.
	 */
	public void setHislist(ArrayList hislist) {
		this.hislist = hislist;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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
	public double getPercent() {
		return percent;
	}
	public void setPercent(double percent) {
		this.percent = percent;
	}

	public String getPlanenddate() {
		return planenddate;
	}
	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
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

	public double getWorkload() {
		return workload;
	}
	public void setWorkload(double workload) {
		this.workload = workload;
	}

	
	public String getModifyPersonName() {
		return modifyPersonName;
	}
	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}
	public int getSend() {
		return send;
	}
	public void setSend(int send) {
		this.send = send;
	}
	public int getTracktype() {
		return tracktype;
	}
	public void setTracktype(int tracktype) {
		this.tracktype = tracktype;
	}
	public int getCheckoutflag() {
		return checkoutflag;
	}
	public void setCheckoutflag(int checkoutflag) {
		this.checkoutflag = checkoutflag;
	}
	
	
}
