/*
 * Trigger rule for weekly schedules. It builds a Quartz cron expression from the start time's time
 * of day and the chosen weekdays, then wraps it in an org.quartz.CronTrigger bounded by the start
 * and end times.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.system.report.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.quartz.Trigger;

/**
 * 每周特定星期中触发任务
 * 
 * 
 */
public class WeekTrigger extends TriggerRule {

	/** 触发的星期 */
	private String[] fireWeekDays = null;

	public SimpleDateFormat sdf = new SimpleDateFormat("s m H");

	@Override
	public Trigger genQuartzTrigger() throws ParseException {
		// cron表达式生成规则
		// * * * * * *
		// - - - - - -
		// | | | | | |
		// | | | | | +-----触发星期
		// | | | | +---触发月份（每月）
		// | | | +-------触发日（问号）
		// | | +-----------触发小时
		// | +---------------触发分钟
		// +-------------------触发秒
		String expression = sdf.format(this.getStartTime()) + " ? * "
				+ CommonUtils.StringUtil.concatSequence(this.getFireWeekDays(), ",");

		// Quartz parses the expression here and throws ParseException if a weekday value is
		// invalid.
		org.quartz.CronTrigger trigger = new org.quartz.CronTrigger(this.genTriggerName(), this.genGroupName(), expression);
		trigger.setStartTime(this.getStartTime());
		trigger.setEndTime(this.getEndTime());
		trigger.setMisfireInstruction(2);// 错过触发时不执行
		return trigger;
	}

	public String[] getFireWeekDays() {
		return fireWeekDays;
	}

	public void setFireWeekDays(String[] fireWeekDays) {
		// An empty array is rejected here, but a null array throws NullPointerException on .length
		// instead.
		if (fireWeekDays.length == 0) {
			throw new IllegalArgumentException("非法参数，触发日期为空！");
		} else {
			this.fireWeekDays = fireWeekDays;
		}
	}

}
