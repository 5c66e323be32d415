/*
 * Holds one row keyed by name, month and project code. It carries five double figures (key,
 * severity, feeblish, sums and average) and a remark.
 */
package com.galnevia.process.system.vo;

public class TesterOrderVO {

	/**
	 * The doubles default to 0.0, so an unset figure reads as zero.
	 */
	private double average = 0;
	private double feeblish = 0;
	private double key = 0;
	/**
	 * month is free text; its format is set by whoever fills the row.
	 */
	private String month = "";
	private String name = "";
	private String projectCode = "";
	private String remark = "";
	private double severity = 0;
	/**
	 * sums and average are stored rather than computed from key, severity and feeblish, so nothing
	 * here keeps them consistent.
	 */
	private double sums = 0;

	public double getAverage() {
		return average;
	}
	public void setAverage(double average) {
		this.average = average;
	}
	public double getFeeblish() {
		return feeblish;
	}
	public void setFeeblish(double feeblish) {
		this.feeblish = feeblish;
	}
	public double getKey() {
		return key;
	}
	public void setKey(double key) {
		this.key = key;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public double getSeverity() {
		return severity;
	}
	public void setSeverity(double severity) {
		this.severity = severity;
	}
	public double getSums() {
		return sums;
	}
	public void setSums(double sums) {
		this.sums = sums;
	}
}
