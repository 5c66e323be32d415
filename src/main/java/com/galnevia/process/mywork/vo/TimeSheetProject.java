/*
 * Second level of a timesheet tree (UserTimeSheet → TimeSheetProject → TimeSheetTask →
 * TimeSheetWeek) that holds one project's tasks keyed by task id. The map is created up front and
 * has no setter, so callers fill it through the getter.
 */
package com.galnevia.process.mywork.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 项目工时：按任务分组
 */
public class TimeSheetProject {
	private int projectId;
	private String projectName;
	/** 任务ID -- 任务工时 */
	private Map<Integer, TimeSheetTask> timeSheetTaskMap = new LinkedHashMap<Integer, TimeSheetTask>();

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Map<Integer, TimeSheetTask> getTimeSheetTaskMap() {
		return timeSheetTaskMap;
	}
}
