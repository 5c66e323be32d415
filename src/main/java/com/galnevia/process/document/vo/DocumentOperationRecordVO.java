/*
 * Holds one entry of a document's operation log: the document, the acting user's id and name, the
 * operation type with its display name, the date and a content text. All of these values, the date
 * included, are strings.
 */
package com.galnevia.process.document.vo;

/**
 * 文档操作记录
 */
public class DocumentOperationRecordVO {
	private String docid;
	private String userid;
	private String username;
	/**
	 * The type code and its display name are stored side by side; neither is looked up from the
	 * other here.
	 */
	private String oprtype;
	private String oprtypename;
	private String oprdate;
	private String content;

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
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

	public String getOprtype() {
		return oprtype;
	}

	public void setOprtype(String oprtype) {
		this.oprtype = oprtype;
	}

	public String getOprtypename() {
		return oprtypename;
	}

	public void setOprtypename(String oprtypename) {
		this.oprtypename = oprtypename;
	}

	public String getOprdate() {
		return oprdate;
	}

	public void setOprdate(String oprdate) {
		this.oprdate = oprdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
