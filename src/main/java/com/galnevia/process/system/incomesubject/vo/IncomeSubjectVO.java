/*
 * Holds one income subject: account code, name, fiscal and pay-back text, remark and sequence key.
 * It also holds its own and its parent's finance type ids plus the parent's name. Strings start
 * empty and ints at 0.
 */
package com.galnevia.process.system.incomesubject.vo;

public class IncomeSubjectVO {

	private String accountCode = "";
	private int financeTypeId = 0;
	private String fiscal = "";
	/**
	 * The accessors are getModifydate and setModifydate with a lower-case d, and the date is kept
	 * as unparsed text.
	 */
	private String modifydate = "";
	private int modifyperson = 0;
	private String name = "";
	/**
	 * The parent id and parentName are set separately, so a caller that changes one must also set
	 * the other to keep them matching.
	 */
	private int parentFinancetypeId = 0;
	private String payBack = "";
	private String remark = "";
	private String parentName = "";
	/**
	 * sequenceKey is a String, so if keys are compared as Strings, "10" sorts before "9".
	 */
	private String sequenceKey = "";

	public String getAccountCode() {
		return accountCode;
	}
	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
	public int getFinanceTypeId() {
		return financeTypeId;
	}
	public void setFinanceTypeId(int financeTypeId) {
		this.financeTypeId = financeTypeId;
	}
	public String getFiscal() {
		return fiscal;
	}
	public void setFiscal(String fiscal) {
		this.fiscal = fiscal;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getParentFinancetypeId() {
		return parentFinancetypeId;
	}
	public void setParentFinancetypeId(int parentFinancetypeId) {
		this.parentFinancetypeId = parentFinancetypeId;
	}
	public String getPayBack() {
		return payBack;
	}
	public void setPayBack(String payBack) {
		this.payBack = payBack;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
}
