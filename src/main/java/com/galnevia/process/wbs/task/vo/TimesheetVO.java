/*
 * Carries one timesheet row for a task, with employee, task reference, date and hours, all as
 * strings that callers must parse.
 */
package com.galnevia.process.wbs.task.vo;

public class TimesheetVO
 {
	private String employeeCode;
	private String mspWBSID;
    private String timesheetDate;
    private String manHour;

    //完成百分比
    public String percent;
    /**
     * Like percent, this is public with no accessor and kept as a string, so it is read and
     * written directly.
     */
    public String remainwork;
    
	public String getEmployeeCode()
	{
		return employeeCode;
	}
	public void setEmployeeCode(String employeeCode)
	{
		this.employeeCode = employeeCode;
	}
	public String getMspWBSID()
	{
		return mspWBSID;
	}
	public void setMspWBSID(String mspWBSID)
	{
		this.mspWBSID = mspWBSID;
	}
	public String getTimesheetDate()
	{
		return timesheetDate;
	}
	public void setTimesheetDate(String timesheetDate)
	{
		this.timesheetDate = timesheetDate;
	}
	public String getManHour()
	{
		return manHour;
	}
	public void setManHour(String manHour)
	{
		this.manHour = manHour;
	}

}
