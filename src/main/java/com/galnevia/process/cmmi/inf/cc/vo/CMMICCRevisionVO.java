/*
 * Mutable record of one file revision: revision label, timestamp and state string, each set and
 * read through plain accessors.
 */
package com.galnevia.process.cmmi.inf.cc.vo;

import java.util.Date;

/**
 * ClearCase文件的一个版本：版本号、日期、状态（del 为删除）
 */
public class CMMICCRevisionVO {

	private String revision;
	private Date date;
	/**
	 * Any state text is accepted, and nothing here checks it.
	 */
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
