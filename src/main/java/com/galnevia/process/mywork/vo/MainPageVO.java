package com.galnevia.process.mywork.vo;

import java.util.Map;

/**
 * Holder for main page counts and alert fields. It has no logic, and every value is whatever the
 * last setter stored.
 */
public class MainPageVO {
	private String alertID;
    private String alertTitle;
    private String alertDate;
    private int    mailReadCount;
    private int    mailCount;
    private int    mailStatus;
    private String timeStartDate;
    private String timeEndDate;
    private int    timeSheetCount;
    /**
     * The three numbered counters are separate from timeSheetCount. Nothing here keeps them
     * consistent with it or with each other.
     */
    private int    timeSheetCount0;
    private int    timeSheetCount1;
    private int    timeSheetCount2;
    /**
     * Raw map for extra values. It stays null until setOthers is called.
     */
    private Map others;
    /**
     * Sets nothing, so int counters start at 0 and strings and the map start as null.
     */
    public MainPageVO() {
    }
	/**
	 * @return Returns the timeSheetCount.
	 */
	public int getTimeSheetCount() {
		return timeSheetCount;
	}
	/**
	 * @param timeSheetCount The timeSheetCount to set.
	 */
	public void setTimeSheetCount(int timeSheetCount) {
		this.timeSheetCount = timeSheetCount;
	}
	/**
	 * @return Returns the timeEndDate.
	 */
	public String getTimeEndDate() {
		return timeEndDate;
	}
	/**
	 * @param timeEndDate The timeEndDate to set.
	 */
	public void setTimeEndDate(String timeEndDate) {
		this.timeEndDate = timeEndDate;
	}
	/**
	 * @return Returns the timeStartDate.
	 */
	public String getTimeStartDate() {
		return timeStartDate;
	}
	/**
	 * @param timeStartDate The timeStartDate to set.
	 */
	public void setTimeStartDate(String timeStartDate) {
		this.timeStartDate = timeStartDate;
	}
	/**
	 * @return Returns the alertDate.
	 */
	public String getAlertDate() {
		return alertDate;
	}
	/**
	 * @param alertDate The alertDate to set.
	 */
	public void setAlertDate(String alertDate) {
		this.alertDate = alertDate;
	}
	/**
	 * @return Returns the alertID.
	 */
	public String getAlertID() {
		return alertID;
	}
	/**
	 * @param alertID The alertID to set.
	 */
	public void setAlertID(String alertID) {
		this.alertID = alertID;
	}
	/**
	 * @return Returns the alertTitle.
	 */
	public String getAlertTitle() {
		return alertTitle;
	}
	/**
	 * @param alertTitle The alertTitle to set.
	 */
	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}
	/**
	 * @return Returns the mailStatus.
	 */
	public int getMailStatus() {
		return mailStatus;
	}
	/**
	 * @param mailStatus The mailStatus to set.
	 */
	public void setMailStatus(int mailStatus) {
		this.mailStatus = mailStatus;
	}
	/**
	 * @return Returns the mailCount.
	 */
	public int getMailCount() {
		return mailCount;
	}
	/**
	 * @param mailCount The mailCount to set.
	 */
	public void setMailCount(int mailCount) {
		this.mailCount = mailCount;
	}
	/**
	 * @return Returns the mailReadCount.
	 */
	public int getMailReadCount() {
		return mailReadCount;
	}
	/**
	 * @param mailReadCount The mailReadCount to set.
	 */
	public void setMailReadCount(int mailReadCount) {
		this.mailReadCount = mailReadCount;
	}
	/**
	 * @return the timeSheetCount0
	 */
	public int getTimeSheetCount0() {
		return timeSheetCount0;
	}
	/**
	 * @param timeSheetCount0 the timeSheetCount0 to set
	 */
	public void setTimeSheetCount0(int timeSheetCount0) {
		this.timeSheetCount0 = timeSheetCount0;
	}
	/**
	 * @return the timeSheetCount1
	 */
	public int getTimeSheetCount1() {
		return timeSheetCount1;
	}
	/**
	 * @param timeSheetCount1 the timeSheetCount1 to set
	 */
	public void setTimeSheetCount1(int timeSheetCount1) {
		this.timeSheetCount1 = timeSheetCount1;
	}
	/**
	 * @return the timeSheetCount2
	 */
	public int getTimeSheetCount2() {
		return timeSheetCount2;
	}
	/**
	 * @param timeSheetCount2 the timeSheetCount2 to set
	 */
	public void setTimeSheetCount2(int timeSheetCount2) {
		this.timeSheetCount2 = timeSheetCount2;
	}
	/**
	 * Returns the stored map itself, so callers that change it change this object.
	 */
	public Map getOthers() {
		return others;
	}
	public void setOthers(Map others) {
		this.others = others;
	}
}
