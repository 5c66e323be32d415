/*
 * Carries one file's upload state for a page: its id, the field it belongs to, and completion and
 * success flags. The flags are kept as strings.
 */
package com.galnevia.process.document.attachments.vo;

public class PageFileInfoVO {

	private String fileid; //文件ID
	/**
	 * Stored as a string flag; its accepted values are set by callers.
	 */
	private String isOver; //文件是否上传完毕
	private String isSuccess;//是否上传成功
	private String fieldName;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getIsOver() {
		return isOver;
	}

	public void setIsOver(String isOver) {
		this.isOver = isOver;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
}
