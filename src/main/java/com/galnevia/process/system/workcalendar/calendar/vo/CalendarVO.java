/*
 * Plain data holder for one calendar. Id and name are the fields CalendarDAO reads and writes,
 * while project, modification date and modifying person are carried without being used by its SQL.
 */
package com.galnevia.process.system.workcalendar.calendar.vo;

import java.util.Date;

/**
 * <p>Description: 日历表模板</p>
 */
public class CalendarVO {

	/**
	 * Defaults to 0 until set; the service fills it from the UID generator before an insert.
	 */
	private int calendarId; // 日历Id
	private String calendarName;
	private String projectID;
	private Date modifyDate;
	private int modifyPerson;

	public CalendarVO(){
	}

	public int getCalendarId() {
		return calendarId;
	}
	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}
	public String getCalendarName() {
		return calendarName;
	}
	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}
	public String getProjectID() {
		return projectID;
	}
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}
	public Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}	
}
