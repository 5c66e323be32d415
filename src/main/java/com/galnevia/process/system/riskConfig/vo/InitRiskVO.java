/*
 * Holds one risk setting record: an ID, a name, a last-modified date kept as a string, the
 * modifier's numeric id and display name, a risk range, a minimum investment amount, a minimum
 * expected profit, a status flag and a sum value. Each of the eleven fields has a getter and
 * setter that store and return the value unchanged, so nothing here checks that minRisk does not
 * exceed maxRisk or that amounts are positive.
 */
package com.galnevia.process.system.riskConfig.vo;

public class InitRiskVO {
	/* 项目设置值 */
	private int		riskInitID;// 编号
	private String	initName;// 项目名称
	/**
	 * Stored as plain text, so no date parsing or format check happens in this class.
	 */
	private String	modifyDate;// 最后一次修改日期
	private int		modifyPerson;// 修改人
	/**
	 * All four are float, so large amounts lose precision past about seven significant digits.
	 */
	private float	minRisk, maxRisk, minMoney, minProfit;// 风险区间，最小投资金额，最小预期收益
	/**
	 * An int with no defined values here; any number is accepted.
	 */
	private int		status;// 单元是否可用状态
	private float	sumValue;
	/**
	 * Set separately from modifyPerson, so this class does not keep the name and the id in step.
	 */
	private String	modifyPersonName;

	public String getModifyPersonName() {
		return modifyPersonName;
	}

	public void setModifyPersonName(String modifyPersonName) {
		this.modifyPersonName = modifyPersonName;
	}

	

	public String getInitName() {
		return initName;
	}

	public void setInitName(String initName) {
		this.initName = initName;
	}

	public float getMaxRisk() {
		return maxRisk;
	}

	public void setMaxRisk(float maxRisk) {
		this.maxRisk = maxRisk;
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

	public float getMinRisk() {
		return minRisk;
	}

	public void setMinRisk(float minRisk) {
		this.minRisk = minRisk;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public int getRiskInitID() {
		return riskInitID;
	}

	public void setRiskInitID(int riskInitID) {
		this.riskInitID = riskInitID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getSumValue() {
		return sumValue;
	}

	public void setSumValue(float sumValue) {
		this.sumValue = sumValue;
	}
}
