/*
 * Link state of a task; ScheduleService saves or deletes only FREE tasks and puts the description
 * into its rejection message.
 */
package com.galnevia.process.schedule.beans;

/**
 * 定时任务状态
 */
public enum TaskState
{
	RELATED("已关联"),
	FREE("未关联");
	
	private String description;
	
	private TaskState(String desc) 
	{
		this.setDescription(desc);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
