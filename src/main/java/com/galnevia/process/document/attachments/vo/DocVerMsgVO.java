/*
 * Holds a new-version message: which document and version it concerns, who sends it, how it is
 * sent and to whom. Every field is set and read through plain accessors, and nothing is validated
 * or derived.
 */
package com.galnevia.process.document.attachments.vo;

import java.util.List;

/**
 * 新版本消息
 */
public class DocVerMsgVO {
	private String docid;
	private String docname;
	private String docpath;
	private String docversion;
	private String docversionfilename;
	/**
	 * Raw list of receivers; the class does not enforce an element type, so callers cast each
	 * element themselves.
	 */
	private List docVerMsgAccessVO;
	/**
	 * Primitive flag, so a new message starts with false until it is set.
	 */
	private boolean issendme;
	private String remark;
	private String sendtype;
	private String userid;
	private String username;

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getDocname() {
		return docname;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public String getDocpath() {
		return docpath;
	}

	public void setDocpath(String docpath) {
		this.docpath = docpath;
	}

	public String getDocversion() {
		return docversion;
	}

	public void setDocversion(String docversion) {
		this.docversion = docversion;
	}

	public String getDocversionfilename() {
		return docversionfilename;
	}

	public void setDocversionfilename(String docversionfilename) {
		this.docversionfilename = docversionfilename;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public List getDocVerMsgAccessVO() {
		return docVerMsgAccessVO;
	}

	public void setDocVerMsgAccessVO(List docVerMsgAccessVO) {
		this.docVerMsgAccessVO = docVerMsgAccessVO;
	}

	public boolean isIssendme() {
		return issendme;
	}

	public void setIssendme(boolean issendme) {
		this.issendme = issendme;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
