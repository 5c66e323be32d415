/*
 * Mutable record of one revision from a file's log: label, timestamp and state, with no
 * validation.
 */
package com.galnevia.process.cmmi.inf.cvs.vo;

import java.util.Date;

/**
 * CVS文件的一个版本：版本号、日期、状态（cvs log 的 state）
 */
public class CMMICVSRevisionVO {

	private String revision;
	/**
	 * java.util.Date is mutable and the getter returns the stored object itself, so changes made
	 * by callers show here.
	 */
	private Date date;
	private String state;

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
