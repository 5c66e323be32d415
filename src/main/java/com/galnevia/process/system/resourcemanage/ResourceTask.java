/*
 * One task in a resource load. It holds the ids and names of the task and of the person in charge,
 * planned dates, status, completion and workload as strings. It also holds hoursofday, which turns
 * the stored duration into days when it is read.
 */
package com.galnevia.process.system.resourcemanage;

public class ResourceTask {

	private String completePercent = "";
	private String inchargeId = "";
	private String inchargeName = "";
	private String planEndDate = "";
	private String planStartDate = "";
	private String taskId = "";
	private String taskName = "";
	private String taskStatus = "";
	private String workduration = "";
	private String workload = "";
	/**
	 * Working hours per day; this stays 0.0 until set, and at 0 or below the duration is returned
	 * exactly as stored.
	 */
	private float hoursofday;

	public String getCompletePercent() {
		return completePercent;
	}
	public void setCompletePercent(String completePercent) {
		this.completePercent = completePercent;
	}
	public String getInchargeId() {
		return inchargeId;
	}
	public void setInchargeId(String inchargeId) {
		this.inchargeId = inchargeId;
	}
	public String getInchargeName() {
		return inchargeName;
	}
	public void setInchargeName(String inchargeName) {
		this.inchargeName = inchargeName;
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
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}
	/** The duration, read in hours (planduration/60), in days of hoursofday hours. */
	public String getWorkduration() {
		// Divides the stored figure by hoursofday and formats the result with at most two
		// decimals. For example, "20" at 8 hours gives "2.5", and "10" at 3 gives "3.33".
		// Non-numeric text throws NumberFormatException.
		if (hoursofday > 0 && workduration.length() > 0)
			return new java.text.DecimalFormat("#.##").format(Double.parseDouble(workduration) / hoursofday);
		return workduration;
	}
	public void setWorkduration(String workduration) {
		// The raw value is stored and converted only on read, so passing the getter's output back
		// in here would divide it a second time.
		this.workduration = workduration;
	}
	public String getWorkload() {
		return workload;
	}
	public void setWorkload(String workload) {
		this.workload = workload;
	}
	public float getHoursofday() {
		return hoursofday;
	}
	public void setHoursofday(float hoursofday) {
		this.hoursofday = hoursofday;
	}
}
