/*
 * Carries one monthly report period as a plain bean: a cover id, fiscal year and number, a display
 * name, and start and end dates, with setters that store values as given and do no checks.
 */
package com.galnevia.report.standard.vo;

public class PjMonthReportVO {
	private int coverID;
	private int fiscalYear;
	private int fiscalNumber;
	/**
	 * Start and end dates stay as strings in whatever format the caller supplies; nothing here
	 * parses or compares them.
	 */
	private String startDate;
	private String endDate;
	private String fiscalName;
	
	public int getCoverID() {
		return coverID;
	}

	public void setCoverID(int coverID) {
		this.coverID = coverID;
	}

	public int getFiscalYear() {
		return fiscalYear;
	}

	public void setFiscalYear(int fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	public int getFiscalNumber() {
		return fiscalNumber;
	}

	public void setFiscalNumber(int fiscalNumber) {
		this.fiscalNumber = fiscalNumber;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFiscalName() {
		return fiscalName;
	}

	public void setFiscalName(String fiscalName) {
		this.fiscalName = fiscalName;
	}

	
}
