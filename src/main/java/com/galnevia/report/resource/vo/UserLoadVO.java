/*
 * Holds one user's work totals for a period and derives percentage ratios from them as text. Each
 * ratio divides one total by another, multiplies by 100 and formats with "#.##". It returns an
 * empty string when the divisor is zero.
 */
package com.galnevia.report.resource.vo;

import java.text.DecimalFormat;

public class UserLoadVO {
	private double calendarWork = 0;	//日历工作量
	private double timesheetWork = 0;	//实际工作量
	private double timesheetWork2 = 0;	//实际工作量（按项目）
	private double assignWork = 0;	//上报工作量(按指派)
	private double achiveWork = 0;	//完成工作量,做完的任务个数
	
	/**
	 * Gives at most two decimals with no trailing zeros: 75.0 becomes "75" and 8.333 becomes
	 * "8.33".
	 */
	private final DecimalFormat df = new DecimalFormat("#.##"); 
	
	/**
	 * Public and assigned directly by callers, next to the setters.
	 */
	public int userid;
	public double getAchiveWork() {
		return achiveWork;
	}
	public void setAchiveWork(double achiveWork) {
		this.achiveWork = achiveWork;
	}
	public double getAssignWork() {
		return assignWork;
	}
	public void setAssignWork(double assignWork) {
		this.assignWork = assignWork;
	}
	public double getCalendarWork() {
		return calendarWork;
	}
	public void setCalendarWork(double calendarWork) {
		this.calendarWork = calendarWork;
	}
	public double getTimesheetWork() {
		return timesheetWork;
	}
	public void setTimesheetWork(double timesheetWork) {
		this.timesheetWork = timesheetWork;
	}
	//使用率
	public String getLoadrate(){
		String rtnVal = "";
		// Example: assignWork 30 over calendarWork 40 gives "75".
		if (calendarWork!=0) rtnVal = String.valueOf(df.format(assignWork*100/calendarWork));
		return rtnVal;
	}
	//饱和度
	public String getSaturation(){
		String rtnVal = "";
		// Example: timesheetWork 36 over calendarWork 40 gives "90".
		if (calendarWork!=0) rtnVal = String.valueOf(df.format(timesheetWork*100/calendarWork));
		return rtnVal;
	}
	//绩效率
	public String getPerformance(){
		String rtnVal = "";
		// Example: achiveWork 3 over timesheetWork 36 gives "8.33".
		if (timesheetWork!=0) rtnVal = String.valueOf(df.format(achiveWork*100/timesheetWork));
		return rtnVal;
	}
	public double getTimesheetWork2() {
		return timesheetWork2;
	}
	public void setTimesheetWork2(double timesheetWork2) {
		this.timesheetWork2 = timesheetWork2;
	}
}
