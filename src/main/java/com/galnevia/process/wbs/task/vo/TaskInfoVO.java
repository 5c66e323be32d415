/*
 * Holds the full record of one work breakdown task: identity and project, dates, workloads and
 * durations for plan, actual, forecast, first, previous, base and compared values, plus
 * scheduling, status and tracking flags. Nearly every field is public and can be assigned
 * directly, while checkoutflag is private and reached only through its getter and setter. The
 * setters for taskID, projectID and parentTaskID take an int while the fields are long, so larger
 * ids must be written to the field directly. clone makes a shallow copy, so a cloned task shares
 * the same fldval map as its source.
 */
package com.galnevia.process.wbs.task.vo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TaskInfoVO implements Cloneable {

	public long taskID;
	public long projectID;
	public String wbsCode;
	public String taskName;
	public int inChargePersonID;
	public String inChargePerson;
	public int taskTypeID;
	public String planStartDate;
	public String planEndDate;
	public String actualStartDate;
	public String actualEndDate;
	public String forecastEndDate;
	public String firstStartDate;
	public String firstenddate;
	public String previousstartdate;
	public String previousEndDate;
	public String baseEndDate;
	public String baseStartDate;
	public long parentTaskID;
	public String description;
	public String modifyDate;
	public int modifyPerson;
	public int delFlag;
	public double completePercent;
	public String sequenceKey;
	public double forecastWorkload;
	public double planWorkload;
	public double actualWorkload;
	public double firstWorkload;
	public double previousWorkload;
	public double baseWorkload;
	/**
	 * keyTask, like the other int flags here, is stored as given; this class does not check for
	 * allowed values.
	 */
	public int keyTask;
	public int mspWbsID;
	public String accountCode;
	public String forecastStartDate;
	public int taskStatus;
	public double baseDuration;
	public double planDuration;
	public double actualDuration;
	public double forecastDuration;
	public double firstDuration;
	public double previousDuration;
	public double comparedDuration;
	public String comparedstartdate;
	public String comparedenddate;
	public double comparedworkload;
	public int mspTaskType;
	public int milestoneOrTask;
	public int constraintType;
	public String constraintDate;
	public int estimated;
	public int scheduleIndicator;
	public int timesheetMode;
	public int effortMode;
	/**
	 * The one private field here; outside code must use getCheckoutflag and setCheckoutflag to
	 * reach it.
	 */
	private int checkoutflag;	
	public int sonflag=0;
	public double resourcepre=0;
	public int option1;
	public int option2;
	public int option3;
	public int ctlstat;
	public int metatype;
	public String opdoc;
	public int tracktype;
	/**
	 * remark, ucmcode and ucmstat start as empty strings, while all other String fields start as
	 * null.
	 */
	public String remark="";
	public String ucmcode="";
	public String ucmstat="";
	public int linkucmstat=0;
	/**
	 * Held as a java.util.Date, unlike the other dates here, which are kept as strings.
	 */
	public Date taskdate;
	public int tasktype;
	/**
	 * Object.clone copies each field by value, so primitives and string references are duplicated,
	 * but the fldval map and taskdate are the same objects in both copies, and changing one
	 * changes the other. Because it is protected, only this package and subclasses can call it.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String tasktypeStr;
	/**
	 * Created for each instance as an empty HashMap; keys and values are plain strings, and no
	 * fixed set of keys is enforced here.
	 */
	public Map<String, String> fldval = new HashMap<String, String>();
	/**
	 * Accepts an int and widens it into the long field, so ids above the int range cannot be set
	 * through this method.
	 */
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
	public long getTaskID() {
		return taskID;
	}

	/**
	 * Same int-to-long widening as setTaskID.
	 */
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public long getProjectID() {
		return projectID;
	}

	public void setWbsCode(String wbsCode) {
		this.wbsCode = wbsCode;
	}
	public String getWbsCode() {
		return wbsCode;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskName() {
		return taskName;
	}

	public void setInChargePersonID(int inChargePersonID) {
		this.inChargePersonID = inChargePersonID;
	}
	public int getInChargePersonID() {
		return inChargePersonID;
	}

	public void setTaskTypeID(int taskTypeID) {
		this.taskTypeID = taskTypeID;
	}
	public int getTaskTypeID() {
		return taskTypeID;
	}

	public void setPlanStartDate(String planStartDate) {
		this.planStartDate = planStartDate;
	}
	public String getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanEndDate(String planEndDate) {
		this.planEndDate = planEndDate;
	}
	public String getPlanEndDate() {
		return planEndDate;
	}

	public void setActualStartDate(String actualStartDate) {
		this.actualStartDate = actualStartDate;
	}
	public String getActualStartDate() {
		return actualStartDate;
	}

	public void setActualEndDate(String actualEndDate) {
		this.actualEndDate = actualEndDate;
	}
	public String getActualEndDate() {
		return actualEndDate;
	}

	public void setForecastStartDate(String forecastStartDate) {
		this.forecastStartDate = forecastStartDate;
	}
	public String getForecastStartDate() {
		return forecastStartDate;
	}

	public void setForecastEndDate(String forecastEndDate) {
		this.forecastEndDate = forecastEndDate;
	}
	public String getForecastEndDate() {
		return forecastEndDate;
	}

	/**
	 * Takes an int like the other id setters, though getParentTaskID returns the long field.
	 */
	public void setParentTaskID(int parentTaskID) {
		this.parentTaskID = parentTaskID;
	}
	public long getParentTaskID() {
		return parentTaskID;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public int getDelFlag() {
		return delFlag;
	}

	/**
	 * Stores the value as given; no range such as 0 to 100 is checked.
	 */
	public void setCompletePercent(double completePercent) {
		this.completePercent = completePercent;
	}
	public double getCompletePercent() {
		return completePercent;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setForecastWorkload(double forecastWorkload) {
		this.forecastWorkload = forecastWorkload;
	}
	public double getForecastWorkload() {
		return forecastWorkload;
	}

	/**
	 * Plan, actual and forecast workloads are separate fields; setting one does not update the
	 * others.
	 */
	public void setPlanWorkload(double planWorkload) {
		this.planWorkload = planWorkload;
	}
	public double getPlanWorkload() {
		return planWorkload;
	}

	public void setActualWorkload(double actualWorkload) {
		this.actualWorkload = actualWorkload;
	}
	public double getActualWorkload() {
		return actualWorkload;
	}

	public void setKeyTask(int keyTask) {
		this.keyTask = keyTask;
	}
	public int getKeyTask() {
		return keyTask;
	}

	public void setMspWbsID(int mspWbsID) {
		this.mspWbsID = mspWbsID;
	}
	public int getMspWbsID() {
		return mspWbsID;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
	public String getAccountCode() {
		return accountCode;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	public int getTaskStatus() {
		return taskStatus;
	}

	public int getScheduleIndicator() {
		return scheduleIndicator;
	}
	public void setScheduleIndicator(int scheduleIndicator) {
		this.scheduleIndicator = scheduleIndicator;
	}
	public int getCheckoutflag() {
		return checkoutflag;
	}
	public void setCheckoutflag(int checkoutflag) {
		this.checkoutflag = checkoutflag;
	}
	

}
