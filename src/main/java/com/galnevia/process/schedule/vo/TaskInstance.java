/*
 * Records one execution of a scheduled task: the task configuration, the plan event it belongs to,
 * start and end times, a result state and a remark. Fields are set one by one through setters, and
 * nothing here enforces their order or consistency.
 */
package com.galnevia.process.schedule.vo;

import java.util.Date;

/**
 * 定时任务的一次执行实例（obj_schedule_task）
 */
public class TaskInstance {

	/**
	 * Stays 0 until set, so 0 means the instance has no assigned id yet.
	 */
	private int id = 0;

	private Task cfg = null;// 任务配置

	private PlanEvent execution = null;// 所属计划事件

	private Date startTime = null;

	private Date endTime = null;

	private Result result = null;// 执行结果

	/**
	 * Defaults to an empty string rather than null, so readers can append or display it without a
	 * null check unless a caller sets null.
	 */
	private String remark = "";// 备注

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Task getCfg() {
		return cfg;
	}

	public void setCfg(Task cfg) {
		this.cfg = cfg;
	}

	public PlanEvent getExecution() {
		return execution;
	}

	public void setExecution(PlanEvent execution) {
		this.execution = execution;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/*任务执行结果枚举类*/
	public static enum Result {
		/**
		 * Four states, each with a Chinese description returned by getDescription; RUNNING is the
		 * only one that is not a finished outcome.
		 */
		RUNNING("正在执行"), ERROR("异常"), NORMAL("正常"), FAIL("失败");
		private String description = null;

		Result(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}
}
