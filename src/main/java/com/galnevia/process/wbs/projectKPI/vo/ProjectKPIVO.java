package com.galnevia.process.wbs.projectKPI.vo;

import java.util.HashMap;

public class ProjectKPIVO {

	private int kpiID;
	private int projectID;
	private int fiscalYear;
	private int fiscalNumber;
	private float customerMod;
	private float employeeMod;
	private float processWrap;
	private String projectCode;
	private String fiscalName;
	public static HashMap satisFactor = new HashMap();
	
	/**
	 * @return Returns the customerMod.
	 */
	public float getCustomerMod() {
		return customerMod;
	}
	/**
	 * @param customerMod The customerMod to set.
	 */
	public void setCustomerMod(float customerMod) {
		this.customerMod = customerMod;
	}
	/**
	 * @return Returns the employeeMod.
	 */
	public float getEmployeeMod() {
		return employeeMod;
	}
	/**
	 * @param employeeMod The employeeMod to set.
	 */
	public void setEmployeeMod(float employeeMod) {
		this.employeeMod = employeeMod;
	}
	/**
	 * @return Returns the fiscalNumber.
	 */
	public int getFiscalNumber() {
		return fiscalNumber;
	}
	/**
	 * @param fiscalNumber The fiscalNumber to set.
	 */
	public void setFiscalNumber(int fiscalNumber) {
		this.fiscalNumber = fiscalNumber;
	}
	/**
	 * @return Returns the fiscalYear.
	 */
	public int getFiscalYear() {
		return fiscalYear;
	}
	/**
	 * @param fiscalYear The fiscalYear to set.
	 */
	public void setFiscalYear(int fiscalYear) {
		this.fiscalYear = fiscalYear;
	}
	/**
	 * @return Returns the kpiID.
	 */
	public int getKpiID() {
		return kpiID;
	}
	/**
	 * @param kpiID The kpiID to set.
	 */
	public void setKpiID(int kpiID) {
		this.kpiID = kpiID;
	}
	/**
	 * @return Returns the processWrap.
	 */
	public float getProcessWrap() {
		return processWrap;
	}
	/**
	 * @param processWrap The processWrap to set.
	 */
	public void setProcessWrap(float processWrap) {
		this.processWrap = processWrap;
	}
	/**
	 * @return Returns the projectID.
	 */
	public int getProjectID() {
		return projectID;
	}
	/**
	 * @param projectID The projectID to set.
	 */
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	/**
	 * @return Returns the projectCode.
	 */
	public String getProjectCode() {
		return projectCode;
	}
	/**
	 * @param projectCode The projectCode to set.
	 */
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	/**
	 * @return Returns the fiscalName.
	 */
	public String getFiscalName() {
		return fiscalName;
	}
	/**
	 * @param fiscalName The fiscalName to set.
	 */
	public void setFiscalName(String fiscalName) {
		this.fiscalName = fiscalName;
	}
}
