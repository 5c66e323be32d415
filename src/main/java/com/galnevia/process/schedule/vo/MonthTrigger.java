/*
 * Builds a Quartz cron expression for monthly schedules. The second, minute and hour come from the
 * start time, and the month field comes from the month array. The day fields depend on dayType,
 * which picks fixed dates, the last day of the month, or a weekday in a given week. The result
 * becomes an org.quartz.CronTrigger bounded by the start and end times from TriggerRule.
 */
package com.galnevia.process.schedule.vo;

import com.galnevia.process.system.report.utils.CommonUtils;

import java.text.SimpleDateFormat;

import org.quartz.Trigger;

/*
 * 按照指定的月份,通过设置的日期或者星期几来触发
 *
 */
public class MonthTrigger extends TriggerRule {
	// cron表达式生成规则
	// * * * * * *
	// - - - - - -
	// | | | | | |
	// | | | | | +-----触发星期（按日期触发时为问号）
	// | | | | +---触发月份
	// | | | +-------触发日期（按星期触发时为问号）
	// | | +-----------触发小时
	// | +---------------触发分钟
	// +-------------------触发秒
	public SimpleDateFormat sdf = new SimpleDateFormat("s m H");
	/** 触发的月份 */
	private String[] month = null;

	/**
	 * 1:按照天(几号)触发 2:按照周(星期)触发 3:每月最后一天触发
	 */
	private int dayType = DAYTYPE_DAY_OF_MONTH;

	/** 触发的时间方式为按天 */
	public final static int DAYTYPE_DAY_OF_MONTH = 1;

	/** 时间方式为按周 */
	public final static int DAYTYPE_DAY_OF_WEEK_IN_MONTH = 2;

	/** 时间方式为每月最后一天 */
	public final static int DAYTYPE_LAST_DAY_OF_MONTH = 3;

	// 当方式为DAYTYPE_DAY_OF_MONTH的参数
	/** 触发的日期 */
	private String[] daysOfMonth = null;

	// 当方式为DAYTYPE_DAY_OF_WEEK_IN_MONTH的参数，如：2#1,或者：2L
	/** 触发的星期几 */
	private int dayOfWeek = 1;

	/** 月中的第几周,当它的值等于'L'时表示'月中的最后一周' */
	private String weekIndexOfMonth = "1";

	@Override
	public Trigger genQuartzTrigger() throws Exception {
		// Only the time of day of getStartTime goes into the expression: for 08:30:05 the pattern
		// "s m H" writes "5 30 8", with no leading zeros. The date part of the start time matters
		// only through setStartTime below.
		StringBuffer buffer = new StringBuffer(sdf.format(getStartTime()));
		// Day-of-month holds the chosen dates and day-of-week is "?", because Quartz does not
		// accept values in both day fields.
		if (dayType == DAYTYPE_DAY_OF_MONTH) {
			buffer
					.append(" "
							+ CommonUtils.StringUtil.concatSequence(
									this.getDaysOfMonth(), ","))
					.append(
							" "
									+ CommonUtils.StringUtil.concatSequence(
											this.getMonth(), ",")).append(" ?");
		} else if (dayType == DAYTYPE_LAST_DAY_OF_MONTH) {
			// "L" in the day-of-month field fires on the month's last day, whatever the month's
			// length.
			buffer.append(" L").append(
					" "
							+ CommonUtils.StringUtil.concatSequence(this
									.getMonth(), ",")).append(" ?");
		} else {
			// Every dayType other than 1 and 3 reaches this branch, not just
			// DAYTYPE_DAY_OF_WEEK_IN_MONTH. Day-of-month becomes "?" and the weekday goes into the
			// last field.
			buffer.append(" ?").append(
					" "
							+ CommonUtils.StringUtil.concatSequence(this
									.getMonth(), ","));
			// (MON#1)代表每月第一个星期一
			if ("L".equals(this.getWeekIndexOfMonth())) {
				// With dayOfWeek 6 and weekIndexOfMonth "L", this appends " 6L", the last such
				// weekday of the month. With index "2", the else branch appends " 6#2", the second
				// one. Only the exact string "L" selects the last-week form.
				buffer.append(" " + this.getDayOfWeek() + "L");
			} else {
				buffer.append(" " + this.getDayOfWeek() + "#"
						+ this.getWeekIndexOfMonth());
			}
		}
		// The expression is parsed here, so a wrong day or month value shows up as an exception
		// from genQuartzTrigger, not from the setters, which store values unchecked.
		org.quartz.CronTrigger trigger = new org.quartz.CronTrigger(this
				.genTriggerName(), this.genGroupName(), buffer.toString());
		trigger.setStartTime(this.getStartTime());
		trigger.setEndTime(this.getEndTime());
		trigger.setMisfireInstruction(2);// 错过触发时不执行
		return trigger;
	}

	public String[] getMonth() {
		return month;
	}

	public void setMonth(String[] month) {
		this.month = month;
	}

	public int getDayType() {
		return dayType;
	}

	public void setDayType(int dayType) {
		this.dayType = dayType;
	}

	public String[] getDaysOfMonth() {
		return daysOfMonth;
	}

	public void setDaysOfMonth(String[] daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getWeekIndexOfMonth() {
		return weekIndexOfMonth;
	}

	public void setWeekIndexOfMonth(String weekIndexOfMonth) {
		this.weekIndexOfMonth = weekIndexOfMonth;
	}

}
