/*
 * Holds one day's timesheet hours, with incOver choosing whether overtime counts as actual work.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.Date;

/**
 * <p>Description: 项目人员实际进度</p>
 */
public class CMMITimesheetDayInfo {
	public Date timesheetdate;
	public int activity = 0;
	public double worktime;
	public double overtime;
	public long taskphase = -1;
	/**
	 * 是否包括加班
	 */
	public boolean incOver;
	/**
	 * For example, worktime 7.5 and overtime 2 give 9.5 with incOver set and 7.5 without it.
	 */
	public double getActualWork(){
		double d=this.worktime;
		if(incOver){
			d+=this.overtime;
		}
		return d;
	}
}
