/*
 * Holds one cost or fee category record as a mutable bean: each private field is read and written
 * only through its paired getter and setter, with no validation, conversion or link between
 * fields. Unset int ids and flags read as 0, the fee rate as 0.0f and strings as null, so a caller
 * cannot tell an unset value from a stored zero.
 */
package com.galnevia.process.system.costsubject.vo;

/**
 * 
 *@description 类描述：造价费用相关的VO
 */
public class CostSubjectVO {
	
	/*
	 *费用类别信息
	 */
	private int financeTypeId;
	private String name;
	private int delflag;				
	/**
	 * Nothing here keeps parentFinancetypeId and parentName in step; a caller that sets one must
	 * set the other itself to keep them matching.
	 */
	private int parentFinancetypeId;	//父节点id
	private String sequenceKey;
	private String remark;
	private String payBack;
	private String accountCode;
	private int paraId;
	private String parentName;		    //父节点Name
	private int labor;
	private int modifyPerson;
	/**
	 * Kept as plain text; no date parsing or format check happens here, so the stored form is
	 * whatever the caller passed.
	 */
	private String modifydate;
	/**
	 * A float keeps about seven significant digits, so a rate such as 0.1 is stored as an
	 * approximation and sums of rates can drift.
	 */
	private float feeRate;
	/**
	 * Like the other int flags here, any int is accepted; the class does not limit it to 0 or 1.
	 */
	private int fixfee;
	private int isModify;

	private String feeUnit;
	private int isEdit;
	private int ifDefault;
	public int getIfDefault() {
		return ifDefault;
	}
	public void setIfDefault(int ifDefault) {
		this.ifDefault = ifDefault;
	}
	public int getFinanceTypeId() {
		return financeTypeId;
	}
	public void setFinanceTypeId(int financeTypeId) {
		this.financeTypeId = financeTypeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	public int getParentFinancetypeId() {
		return parentFinancetypeId;
	}
	public void setParentFinancetypeId(int parentFinancetypeId) {
		this.parentFinancetypeId = parentFinancetypeId;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPayBack() {
		return payBack;
	}
	public void setPayBack(String payBack) {
		this.payBack = payBack;
	}
	public String getAccountCode() {
		return accountCode;
	}
	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
	public int getParaId() {
		return paraId;
	}
	public void setParaId(int paraId) {
		this.paraId = paraId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public int getLabor() {
		return labor;
	}
	public void setLabor(int labor) {
		this.labor = labor;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public String getModifydate() {
		return modifydate;
	}
	public String getFeeUnit() {
		return feeUnit;
	}
	public int getIsModify() {
		return isModify;
	}
	public int getFixfee() {
		return fixfee;
	}
	public float getFeeRate() {
		return feeRate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public void setFeeUnit(String feeUnit) {
		this.feeUnit = feeUnit;
	}
	public void setIsModify(int isModify) {
		this.isModify = isModify;
	}
	public void setFixfee(int fixfee) {
		this.fixfee = fixfee;
	}
	public void setFeeRate(float feeRate) {
		this.feeRate = feeRate;
	}
	public int getIsEdit() {
		return isEdit;
	}
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}
}
