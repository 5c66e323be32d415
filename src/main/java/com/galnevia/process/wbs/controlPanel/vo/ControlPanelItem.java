/*
 * Plain holder for one control-panel item value within a period, identified by item and period IDs
 * and tagged with a fiscal year and number.
 */
package com.galnevia.process.wbs.controlPanel.vo;

public class ControlPanelItem {
	private int ctlItemID;
	private int ctlPeriodID;
	private int fiscalNumber;
	private int fiscalYear;
	private String itemName;
	/**
	 * Starts at 0.0; ControlPanelReportVO.getItem returns an item in this default state when no
	 * entry exists for the requested type.
	 */
	private double itemValue;
	
	public int getCtlItemID() {
		return ctlItemID;
	}
	public void setCtlItemID(int ctlItemID) {
		this.ctlItemID = ctlItemID;
	}
	public int getCtlPeriodID() {
		return ctlPeriodID;
	}
	public void setCtlPeriodID(int ctlPeriodID) {
		this.ctlPeriodID = ctlPeriodID;
	}
	public int getFiscalNumber() {
		return fiscalNumber;
	}
	public void setFiscalNumber(int fiscalNumber) {
		this.fiscalNumber = fiscalNumber;
	}
	public int getFiscalYear() {
		return fiscalYear;
	}
	public void setFiscalYear(int fiscalYear) {
		this.fiscalYear = fiscalYear;
	}
	public double getItemValue() {
		return itemValue;
	}
	public void setItemValue(double itemValue) {
		this.itemValue = itemValue;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
}
