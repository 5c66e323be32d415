/*
 * A mutable work-log record: three int ids that default to 0, plus date and content strings that
 * stay null until set.
 */
package com.galnevia.process.timesheet.vo;

/**
 * 工作日志（worklog）
 */
public class WorkLogVO {
	private int workLogID;
	private int projectID;
	private int userID;
	/**
	 * noteDate and noteDateStr are filled separately; neither setter derives one from the other.
	 */
	private String noteDate;
	private String noteDateStr;
	private String noteContents;

	public int getWorkLogID() {
		return workLogID;
	}

	public void setWorkLogID(int workLogID) {
		this.workLogID = workLogID;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(String noteDate) {
		this.noteDate = noteDate;
	}

	public String getNoteDateStr() {
		return noteDateStr;
	}

	public void setNoteDateStr(String noteDateStr) {
		this.noteDateStr = noteDateStr;
	}

	public String getNoteContents() {
		return noteContents;
	}

	public void setNoteContents(String noteContents) {
		this.noteContents = noteContents;
	}
}
