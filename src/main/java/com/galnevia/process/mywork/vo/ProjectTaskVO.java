/*
 * Public-field pair linking a task id to its project id.
 */
package com.galnevia.process.mywork.vo;

public class ProjectTaskVO
{
	public ProjectTaskVO()
    {
    }
    public long projectid;
    public long taskid;
}
