/*
 * Abstract base for schedule trigger rules. Each subclass builds its own Quartz Trigger, while
 * this class keeps the start and end times and the owning TriggerCfg. The trigger name and group
 * are both derived from the id of that configuration's plan.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.schedule.ScheduleMgr;

import java.util.Date;

import org.quartz.Trigger;

/**
 * 触发规则：各种触发方式的基类，生成对应的Quartz触发器
 */
public abstract class TriggerRule {

	/** 开始时间 */
	private Date startTime = null;

	/** 结束时间 */
	private Date endTime = null;

	/** 所属触发器配置 */
	private TriggerCfg triggerCfg = null;

	/**
	 * 生成Quartz触发器
	 */
	public abstract Trigger genQuartzTrigger() throws Exception;

	/**
	 * 触发器名：TRIGGER_计划id
	 */
	public String genTriggerName() {
		// Requires triggerCfg and its plan to be set, or a NullPointerException is thrown. Every
		// rule of the same plan gets the same name.
		return ScheduleMgr.genTriggerName(getTriggerCfg().getPlan().getId());
	}

	/**
	 * 触发器组名
	 */
	public String genGroupName() {
		// Like the trigger name, the group depends only on the plan id, so it gives the same group
		// for every rule of that plan.
		return ScheduleMgr.genGroupName(getTriggerCfg().getPlan().getId());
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

	public TriggerCfg getTriggerCfg() {
		return triggerCfg;
	}

	public void setTriggerCfg(TriggerCfg triggerCfg) {
		this.triggerCfg = triggerCfg;
	}
}
