/*
 * Plain data holder for a project's code and name, the xmjl value, a year and quarter, and a
 * numeric warpMod, read and written through getter and setter pairs that do no checking.
 */
package com.galnevia.process.wbs.processWarp.vo;

public class ProcessWarpVO {
	/**
	 * Every string field starts as an empty string rather than null, so each getter returns ""
	 * until its setter is called.
	 */
	private String projectCode = "";
	private String projectName = "";
	private String xmjl = "";
	private String year = "";
	private String  quarter = "";
	/**
	 * warpMod starts at zero until set.
	 */
	private double warpMod = 0.00;

	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getQuarter() {
		return quarter;
	}
	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}
	public double getWarpMod() {
		return warpMod;
	}
	public void setWarpMod(double warpMod) {
		this.warpMod = warpMod;
	}
	public String getXmjl() {
		return xmjl;
	}
	public void setXmjl(String xmjl) {
		this.xmjl = xmjl;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	

}
