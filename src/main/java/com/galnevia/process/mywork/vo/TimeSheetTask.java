/*
 * Third level of the timesheet tree: holds one task's weeks keyed by the week's start Date, with
 * the map created up front and filled through its getter.
 */
package com.galnevia.process.mywork.vo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 任务工时：按周分组
 */
public class TimeSheetTask {
	private Integer taskId;
	private String taskName;
	/**
	 * A String here, while TimeSheetProject keeps its project id as an int, so callers must
	 * convert when linking the two.
	 */
	private String projectId;
	/** 周起始日 -- 工时周 */
	private Map<Date, TimeSheetWeek> timeSheetWeekMap = new LinkedHashMap<Date, TimeSheetWeek>();

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public Map<Date, TimeSheetWeek> getTimeSheetWeekMap() {
		return timeSheetWeekMap;
	}
}
