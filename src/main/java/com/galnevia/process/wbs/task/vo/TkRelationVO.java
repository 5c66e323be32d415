/*
 * Links a predecessor and successor task across projects, with relation type and buffer days.
 */
package com.galnevia.process.wbs.task.vo;

public class TkRelationVO
{
	public long taskrelationid;
	public long projectid;
	public int pretaskid;
	public long preprojectid;
	public int posttaskid;
	public long postprojectid;
	public String taskrelation;
	public double bufferdays;
	public String basestartdate;
}
