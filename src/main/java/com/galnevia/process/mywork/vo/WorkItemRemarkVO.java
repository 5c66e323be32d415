/*
 * Records one remark on a work item with the acting user, date, operation name and result, all
 * held as text. Every string field starts as the empty string and itemID as zero, so an unset
 * value reads as "" rather than null.
 */
package com.galnevia.process.mywork.vo;

public class WorkItemRemarkVO {
	private int itemID = 0;

	private String remark = "";

	/**
	 * The date is plain text, so no parsing or format check happens here; whatever string is set
	 * is returned unchanged.
	 */
	private String opDate = "";

	private String opUser = "";

	private String opName = "";

	private String opResult = "";

	private String userFieldName = "";

	private String userID = "";

	private String opUserName = "";

	public String getOpUserName() {
		return opUserName;
	}

	public void setOpUserName(String opUserName) {
		this.opUserName = opUserName;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public int getItemID() {
		return this.itemID;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setOpDate(String opDate) {
		this.opDate = opDate;
	}

	public String getOpDate() {
		return this.opDate;
	}

	public void setOpUser(String opUser) {
		this.opUser = opUser;
	}

	public String getOpUser() {
		return this.opUser;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getOpName() {
		return this.opName;
	}

	public void setOpResult(String opResult) {
		this.opResult = opResult;
	}

	public String getOpResult() {
		return this.opResult;
	}

	public void setUserFieldName(String userFieldName) {
		this.userFieldName = userFieldName;
	}

	public String getUserFieldName() {
		return this.userFieldName;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserID() {
		return this.userID;
	}

}
