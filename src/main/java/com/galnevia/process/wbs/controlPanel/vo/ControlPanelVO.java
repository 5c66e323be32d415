/*
 * Holds a project's control panel: its ID, modifier, requirement totals and budget, and a list of
 * reports. The service returns it under panelInfo for a list request. On an add request it takes
 * this object from the request and overwrites modifyPerson with the caller's ID before the DAO
 * write.
 */
package com.galnevia.process.wbs.controlPanel.vo;

import java.util.ArrayList;
import java.util.List;

public class ControlPanelVO {
	private int ctlPanelID;
	private int projectID;
	private String modifyDate = "";
	private String modifyPerson = "";
	private int totalInitRequire;
	/**
	 * Starts as an empty list and can be replaced as a whole by the setter; the element type is
	 * not fixed here.
	 */
	private List controlPanelReportList = new ArrayList();
	
	private double requireBudget;
	private int projectRequire;
	
	public int getCtlPanelID() {
		return ctlPanelID;
	}
	public void setCtlPanelID(int ctlPanelID) {
		this.ctlPanelID = ctlPanelID;
	}
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public double getRequireBudget() {
		return requireBudget;
	}
	public void setRequireBudget(double requireBudget) {
		this.requireBudget = requireBudget;
	}
	public int getTotalInitRequire() {
		return totalInitRequire;
	}
	public void setTotalInitRequire(int totalInitRequire) {
		this.totalInitRequire = totalInitRequire;
	}
	
	public List getControlPanelReportList() {
		return controlPanelReportList;
	}
	public void setControlPanelReportList(List controlPanelReportList) {
		this.controlPanelReportList = controlPanelReportList;
	}
	public int getProjectRequire() {
		return projectRequire;
	}
	public void setProjectRequire(int projectRequire) {
		this.projectRequire = projectRequire;
	}
	
	
}
