/*
 * One running instance of a Plan. It points to its plan template, records when it was created and
 * when it ended, holds a State, and collects the PlanEvent entries logged for it.
 */
package com.galnevia.process.schedule.vo;

import java.util.Date;
import java.util.List;

/**
 *调度计划的实例模型
 * 
 *
 */
public class PlanInstance {

	public static final String JSON_ID_PRIFIX = "planIns_";

	/*实例的模板*/
	private Plan plan = null;

	/*实例创建时间*/
	private java.util.Date createTime = null;

	/*实例结束时间*/
	private java.util.Date endTime = null;

	/*实例状态类型*/
	private State state = null;

	/*计划实例事件列表*/
	private List<PlanEvent> eventList = null;

	/**
	 * The event list starts null, unlike Plan's task list, so it must be set before events can be
	 * read or added.
	 */
	public List<PlanEvent> getEventList() {
		return eventList;
	}

	public void setEventList(List<PlanEvent> eventList) {
		this.eventList = eventList;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**声明枚举类，用于声明实例状态信息*/
	public static enum State {
		/**
		 * Each state keeps its display text in description; COMPLATE is described as expired.
		 */
		UNPUBLISH("未发布"), NORMAL("正常"), STOPED("已停止"), COMPLATE("已过期");
		private String description = null;

		public String getDescription() {
			return description;
		}

		State(String description) {
			this.description = description;
		}
	}
}
