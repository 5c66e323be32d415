/*
 * Mutable record pairing a task type id with its estimate value and a description.
 */
package com.galnevia.process.cmmi.assesswork.vo;

/**
 * 任务类型的估算值（cmmi_tasktype）
 */
public class TaskTypeVO {

	private int tasktypeid;
	/**
	 * A float holds about seven significant digits, so large or finely fractional estimates may
	 * round.
	 */
	private float assessvalue;
	private String description;

	public int getTasktypeid() {
		return tasktypeid;
	}

	public void setTasktypeid(int tasktypeid) {
		this.tasktypeid = tasktypeid;
	}

	public float getAssessvalue() {
		return assessvalue;
	}

	public void setAssessvalue(float assessvalue) {
		this.assessvalue = assessvalue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
