/*
 * Trigger rule that hands a user-written Quartz cron expression straight to
 * org.quartz.CronTrigger, bounded by the start and end times inherited from TriggerRule.
 */
package com.galnevia.process.schedule.vo;

import org.quartz.Trigger;

/**
 * cron 表达式触发器，任务可在规定的时间表触发
 *
 */
public class CronTrigger extends TriggerRule {

	/**
	 * Quartz cron 表达式：秒 分 时 日 月 星期 [年]
	 */
	private String cronExpression = null;

	@Override
	public Trigger genQuartzTrigger() throws Exception {
		// The Quartz constructor parses the expression here. An invalid expression therefore fails
		// with an exception when the trigger is generated, not in setCronExpression, which stores
		// any string.
		org.quartz.CronTrigger trigger = new org.quartz.CronTrigger(
				this.genTriggerName(), this.genGroupName(),
				this.getCronExpression());
		trigger.setStartTime(this.getStartTime());
		trigger.setEndTime(this.getEndTime());
		trigger.setMisfireInstruction(2);// 错过触发时不执行
		return trigger;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

}
