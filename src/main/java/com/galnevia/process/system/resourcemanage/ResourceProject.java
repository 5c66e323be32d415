/*
 * One project in a person's load, with its id, name, user and task list. ResourceLoad matches
 * projects by projectId and appends to tasks when it merges records.
 */
package com.galnevia.process.system.resourcemanage;

import java.util.ArrayList;
import java.util.List;

public class ResourceProject {

	private String projectId = "";
	private String projectName = "";
	/**
	 * Starts as an empty list, so tasks can be appended without a null check.
	 */
	private List tasks = new ArrayList();
	private String userId = "";

	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public List getTasks() {
		return tasks;
	}
	public void setTasks(List tasks) {
		this.tasks = tasks;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
