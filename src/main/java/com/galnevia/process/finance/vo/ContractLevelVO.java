/*
 * Pairs a contract ID with that contract's level as two strings, each read and replaced through a
 * plain getter and setter with no checks.
 */
package com.galnevia.process.finance.vo;

public class ContractLevelVO {
	private String contractLevel;  //合同级别
	private String contractID;   //合同id
	public String getContractLevel() {
		return contractLevel;
	}
	public void setContractLevel(String contractLevel) {
		this.contractLevel = contractLevel;
	}
	public String getContractID() {
		return contractID;
	}
	public void setContractID(String contractID) {
		this.contractID = contractID;
	}

}
