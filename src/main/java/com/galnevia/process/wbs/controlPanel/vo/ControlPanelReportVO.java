/*
 * Carries one control-panel report: its period, version, fiscal year and number, date range,
 * modifier, and a map of item values keyed by type. The service returns it under panelInfo and
 * receives it back from the request for saving. Its strings start empty and its collections start
 * as empty instances, so their getters return non-null unless a setter is given null.
 */
package com.galnevia.process.wbs.controlPanel.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControlPanelReportVO {
	private int ctlPeriodID;
	private String reportName="";
	private String reportDate="";
	private String modifyPerson="";
	private String modifyDate = "";
	private int reportVersion;
	private int ctlPanelID;
	/**
	 * Values are read back as ControlPanelItem by getItem; a value of any other type stored here
	 * makes getItem throw ClassCastException.
	 */
	private HashMap reportItem = new HashMap();
	private List itemIDList = new ArrayList();
	private int fiscalYear;
	private int fiscalNumber;
	private String beginDate = "";
	private String endDate = "";
	private float previousTask;
	private float previousDemand;
	private int maxVersion;
	
	public int getCtlPeriodID() {
		return ctlPeriodID;
	}
	public void setCtlPeriodID(int ctlPeriodID) {
		this.ctlPeriodID = ctlPeriodID;
	}
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	public String getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getReportVersion() {
		return reportVersion;
	}
	public void setReportVersion(int reportVersion) {
		this.reportVersion = reportVersion;
	}
	public int getCtlPanelID() {
		return ctlPanelID;
	}
	public void setCtlPanelID(int ctlPanelID) {
		this.ctlPanelID = ctlPanelID;
	}
	public HashMap getReportItem() {
		return reportItem;
	}
	public void setReportItem(HashMap reportItem) {
		this.reportItem = reportItem;
	}
	
	public List getItemIDList() {
		return itemIDList;
	}
	public void setItemIDList(List itemIDList) {
		this.itemIDList = itemIDList;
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
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Returns the stored item for type, or a new blank item whose IDs and value are zero. The
	 * blank item is not put into reportItem, so changes made to it are not kept.
	 */
	public ControlPanelItem getItem(String type){
		ControlPanelItem item = (ControlPanelItem)reportItem.get(type);
		if(item == null){
			item = new ControlPanelItem();
		}
		return item;
	}
	public float getPreviousTask() {
		return previousTask;
	}
	public void setPreviousTask(float previousTask) {
		this.previousTask = previousTask;
	}
	public float getPreviousDemand() {
		return previousDemand;
	}
	public void setPreviousDemand(float previousDemand) {
		this.previousDemand = previousDemand;
	}
	public int getMaxVersion() {
		return maxVersion;
	}
	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}
}
