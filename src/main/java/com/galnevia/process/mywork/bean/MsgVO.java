/*
 * Holds one message-panel entry as plain properties with no logic: its type and id, title,
 * content, creator id and creation date.
 */
package com.galnevia.process.mywork.bean;

/**
 * 消息面板的一条消息（etl_msg_view，列名小写即属性名）
 */
public class MsgVO {
	private int msgtype;
	private int msgid;
	private String title;
	private String content;
	private int crtuserid;
	/**
	 * The date is kept as a String exactly as set, and nothing here parses or formats it.
	 */
	private String crtdate;

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCrtuserid() {
		return crtuserid;
	}

	public void setCrtuserid(int crtuserid) {
		this.crtuserid = crtuserid;
	}

	public String getCrtdate() {
		return crtdate;
	}

	public void setCrtdate(String crtdate) {
		this.crtdate = crtdate;
	}
}
