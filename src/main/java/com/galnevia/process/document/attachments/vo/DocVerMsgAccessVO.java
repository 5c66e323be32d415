/*
 * Holds one receiver of a new-version message as four strings: an id, a name, a type and a role
 * id. The accessors store and return values as given, so unset fields stay null.
 */
package com.galnevia.process.document.attachments.vo;

/**
 * 新版本消息接收者
 */
public class DocVerMsgAccessVO {
	private String tid;
	private String tname;
	private String type;
	private String roleid;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
}
