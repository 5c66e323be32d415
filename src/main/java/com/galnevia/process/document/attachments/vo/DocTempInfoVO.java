/*
 * Holds a document id and name together with an untyped list, all set and read through plain
 * accessors with no checks or defaults.
 */
package com.galnevia.process.document.attachments.vo;

import java.util.List;

/**
 * 由附件生成的文档临时信息
 */
public class DocTempInfoVO {
	private String docid;
	private String docname;
	private List sqls;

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

	public List getSqls() {
		return sqls;
	}

	public void setSqls(List sqls) {
		this.sqls = sqls;
	}
}
