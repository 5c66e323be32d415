/*
 * Publication state of a plan; ScheduleService edits and publishes only UNPUBLISH plans and puts
 * the description into its errors.
 */
package com.galnevia.process.schedule.beans;

/**
 * 定时计划状态
 */
public enum PlanState {
	UNPUBLISH("未发布"),
	PUBLISH("已发布");
	
	private String description;
	
	private PlanState(String desc) 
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
