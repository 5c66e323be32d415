/*
 * Holds one timesheet record for a task; CMMITaskAchiveInfo treats percent 100 as finished.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.Date;

public class CMMITimesheetTaskInfo {
   public long taskid;
   public Date timesheetdate;
   public int activity=0;
   public double percent=0;
   public double remainwork=0;
	public Date forecastfinish;
	public double worktime;
	public double overtime;	
	public Date actualstartdate;
	public Date actualenddate;	

	public long taskphase = -1;
	
}
