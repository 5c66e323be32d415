/*
 * Holds the remark attached to a file, along with who last changed it and when. All five values
 * are strings, stored and returned as given.
 */
package com.galnevia.process.document.attachments.vo;

/**
 * 附件备注
 */
public class FileRemarkVO {
	private String fileid;
	private String remark;
	private String modifyUser;
	private String modifyUserName;
	/**
	 * The date is kept as a string, so its format is whatever the caller supplies; nothing here
	 * parses it.
	 */
	private String modifyDate;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	public String getModifyUserName() {
		return modifyUserName;
	}

	public void setModifyUserName(String modifyUserName) {
		this.modifyUserName = modifyUserName;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
