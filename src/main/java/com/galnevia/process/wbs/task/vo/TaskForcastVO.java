/*
 * Groups a task's forecast dates, work, remaining work and completion percent as public fields.
 */
package com.galnevia.process.wbs.task.vo;

public class TaskForcastVO
{
	public long taskID;
	public long projectID;
	public String startdate="";
	public String finishdate="";
	public double worktime;
	public double remainwork;
	public double completepercent;
	
}
