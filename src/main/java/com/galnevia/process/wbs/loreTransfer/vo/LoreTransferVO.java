/*
 * Plain mutable record of one knowledge transfer, linked to a project through its id; every
 * accessor reads or assigns a field directly, with no checks.
 */
package com.galnevia.process.wbs.loreTransfer.vo;

/**
 * 知识转移记录
 */
public class LoreTransferVO {
	/**
	 * Both ids default to 0 when never set, which callers cannot tell apart from a stored zero id.
	 */
	private int transferID;
	private int projectID;
	private String transferName = "";
	/**
	 * The transfer date is kept as text rather than a date type, and no format is enforced here.
	 */
	private String transferDate = "";
	private String transferWay = "";
	private String transferContent = "";
	/**
	 * All text fields start as empty strings, so an unset field reads back as "" rather than null.
	 */
	private String receiveCorp = "";
	private String description = "";

	public int getTransferID() {
		return transferID;
	}

	public void setTransferID(int transferID) {
		this.transferID = transferID;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getTransferName() {
		return transferName;
	}

	public void setTransferName(String transferName) {
		this.transferName = transferName;
	}

	public String getTransferDate() {
		return transferDate;
	}

	public void setTransferDate(String transferDate) {
		this.transferDate = transferDate;
	}

	public String getTransferWay() {
		return transferWay;
	}

	public void setTransferWay(String transferWay) {
		this.transferWay = transferWay;
	}

	public String getTransferContent() {
		return transferContent;
	}

	public void setTransferContent(String transferContent) {
		this.transferContent = transferContent;
	}

	public String getReceiveCorp() {
		return receiveCorp;
	}

	public void setReceiveCorp(String receiveCorp) {
		this.receiveCorp = receiveCorp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
