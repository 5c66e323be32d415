/*
 * Public-field record of normal and overtime hours for one resource type and activity.
 */
package com.galnevia.report.standard.vo;

public class StdTimesheetResInfo {
	public int restype = 0;
	public int activity = 0;
	public double worktime = 0.0;
	public double overtime = 0.0;
}
