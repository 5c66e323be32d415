/*
 * Ties a Plan to its trigger settings: a triggerType number from the constants below, and a
 * TriggerRule object that builds the Quartz Trigger.
 */
package com.galnevia.process.schedule.vo;

import org.quartz.Trigger;

/**
 * 触发器配置信息
 * 
 * 
 */
public class TriggerCfg {

	/*在规定时间单次或多次执行*/
	public final static int TRIGGERTYPE_ONCE = 1;

	/*按固定间隔重复执行*/
	public final static int TRIGGERTYPE_REPEAT = 2;

	/*按每周指定星期执行*/
	public final static int TRIGGERTYPE_WEEK = 3;

	/*每月周期执行*/
	public final static int TRIGGERTYPE_MONTH = 4;

	/*按时间表达式执行*/
	public final static int TRIGGERTYPE_CRON_EXPRESSION = 5;

	/*所属调度计划*/
	private Plan plan = null;

	/*时间触发方式*/
	private Integer triggerType = null;

	/*触发规则类*/
	private TriggerRule rule = null;

	/**
	 * 生成规定的触发器信息
	 * @return
	 * @throws Exception
	 */
	public Trigger genQuartzTrigger() throws Exception {
		// Generation depends only on the rule, since triggerType is not read here, so the rule
		// subclass set through setRule decides the schedule. A null rule causes a
		// NullPointerException.
		return getRule().genQuartzTrigger();
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public Integer getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(Integer triggerType) {
		this.triggerType = triggerType;
	}

	public TriggerRule getRule() {
		return rule;
	}

	public void setRule(TriggerRule rule) {
		this.rule = rule;
	}

}
