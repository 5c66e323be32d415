/*
 * Mutable record of one milestone in a schedule report: name, planned and actual dates as strings,
 * and an int status code.
 */
package com.galnevia.process.cmmi.stdReport.vo;

/**
 * 里程碑信息（进度报表）；status：2 红 3 黄 4 绿 5 未完成
 */
public class MilestoneInfo {

	private String milestoneName;
	private String planDate;
	private String actualDate;
	/**
	 * Primitive, so an unset status reads 0, which is not one of the listed codes.
	 */
	private int status;

	public String getMilestoneName() {
		return milestoneName;
	}

	public void setMilestoneName(String milestoneName) {
		this.milestoneName = milestoneName;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public String getActualDate() {
		return actualDate;
	}

	public void setActualDate(String actualDate) {
		this.actualDate = actualDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
