/*
 * Public-field record of one user's normal and overtime hours on one day for one activity.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdTimesheetDayInfo {
	public int userid;
	public Date timesheetdate;
	public int activity = 0;
	public double worktime;
	public double overtime;
	
}
