/*
 * Holds one user's assignment to a task, with budgeted work, load rate, approval states and plan
 * dates, all as public fields.
 */
package com.galnevia.process.wbs.task.vo;

public class TkAssignmentVO
{
	public long assignmentid;
	public int userid;
	public long taskid;
	public int taskuid;
	public double workinbudget;
	public double loadrate;
	public int submitstatus;
	public int approvalstatus;
	public String remark;
	public int projectid;
	public String planstartdate;
	public String planenddate;
	public int mspid;
	
	public String userName;
	public String employeeCode;
	public int inchargeperson;
}
