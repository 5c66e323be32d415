/*
 * Mutable bean for one project's risk evaluation: integer low and high risk limits, fee, planned
 * profit, risk value, minimum operating fee, minimum profit and the project's current score as
 * floats, a start order, and the last modifier and modification date. It carries data only. Each
 * field has a matching getter and setter with no checks, so any range or consistency between the
 * limits and the score is left to the code that fills it.
 */
package com.galnevia.process.wbs.pjRiskEvaluate.vo;

/**
 * 项目风险类
 */
public class PjRiskEvaluateVO {
	private int initRiskID;//主键
	/**
	 * The low and high limits are ints while riskValue and sumvalue are floats; comparing them
	 * widens the int to float under Java's numeric promotion.
	 */
	private int lowRisk;//风险系数低限
	private int highRisk;
	/**
	 * This is an int here, while InitRiskDetailVO keeps projectID as a String, so values passed
	 * between them must be converted.
	 */
	private int projectID;
	private float actualFee;
	private float planProfit;
	private float riskValue;
	private int startOrder;
	private float minMoney;//最低经营费
	private float minProfit;//最低利润
	private float sumvalue;//当前项目的得分
	/**
	 * Defaults to an empty string, so getModifyDate returns "" rather than null before a date is
	 * set; modifyPerson has no default and starts null.
	 */
	private String modifyDate = "";
	private String modifyPerson;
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

	public float getActualFee() {
		return actualFee;
	}

	public void setActualFee(float actualFee) {
		this.actualFee = actualFee;
	}

	public int getHighRisk() {
		return highRisk;
	}

	public void setHighRisk(int highRisk) {
		this.highRisk = highRisk;
	}

	public int getInitRiskID() {
		return initRiskID;
	}

	public void setInitRiskID(int initRiskID) {
		this.initRiskID = initRiskID;
	}

	public int getLowRisk() {
		return lowRisk;
	}

	public void setLowRisk(int lowRisk) {
		this.lowRisk = lowRisk;
	}

	public float getPlanProfit() {
		return planProfit;
	}

	public void setPlanProfit(float planProfit) {
		this.planProfit = planProfit;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public float getRiskValue() {
		return riskValue;
	}

	public void setRiskValue(float riskValue) {
		this.riskValue = riskValue;
	}

	public int getStartOrder() {
		return startOrder;
	}

	public void setStartOrder(int startOrder) {
		this.startOrder = startOrder;
	}

	public float getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(float minMoney) {
		this.minMoney = minMoney;
	}

	public float getMinProfit() {
		return minProfit;
	}

	public void setMinProfit(float minProfit) {
		this.minProfit = minProfit;
	}

	public float getSumvalue() {
		return sumvalue;
	}

	public void setSumvalue(float sumvalue) {
		this.sumvalue = sumvalue;
	}
}
