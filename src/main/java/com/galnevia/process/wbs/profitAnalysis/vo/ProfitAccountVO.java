/*
 * Data holder with no behaviour: each field pairs with a getter and a setter that assign or return
 * it directly, with no validation.
 */
package com.galnevia.process.wbs.profitAnalysis.vo;

/**
 * 利润分析的一个科目
 */
public class ProfitAccountVO {
	private int accountID;
	private String accountName = "";
	/**
	 * fee holds the amount as a double, kept apart from the moneyType text, and nothing here
	 * converts or rounds it.
	 */
	private double fee;
	/**
	 * Text fields default to empty strings, so unset ones read back as "" instead of null.
	 */
	private String accountWBS = "";
	private String moneyType = "";
	private String sequenceKey = "";
	private String description = "";
	/**
	 * type is a bare int with no constants defined here; it starts at 0 until a setter assigns it.
	 */
	private int type;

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

	public String getAccountWBS() {
		return accountWBS;
	}

	public void setAccountWBS(String accountWBS) {
		this.accountWBS = accountWBS;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
