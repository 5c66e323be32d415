/*
 * Plain mutable holder for one account line of a contract, with getters and setters that store and
 * return values unchanged.
 */
package com.galnevia.process.wbs.contractRecord.vo;

/**
 * 合同的一个科目：金额与比率
 */
public class ContractAccountVO {
	private int accountID;
	private String accountName = "";
	private double fee;
	/**
	 * rate is a float, not a double like fee, so it keeps only about seven significant digits.
	 */
	private float rate;
	/**
	 * The text fields default to empty strings rather than null.
	 */
	private String sequenceKey = "";
	private String description = "";

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
