/*
 * Holds one message for a user, along with code constants and their display labels for message
 * type and read status. The code fields msgType and readFlag sit beside the label fields
 * msgTypeName and readFlagStr. This class only stores both and never derives one from the other,
 * so whoever fills it must set the label that matches the code.
 */
package com.galnevia.process.mywork.bean;

/**
 * 我的消息（系统消息与公告）
 */
public class MyMessageVO {
	/** 消息类型：公告 */
	public static final String MSG_GG = "1";
	/**
	 * Each code constant is paired with the label constant that follows it. For example, a message
	 * whose msgType equals MSG_GG would show MSG_GG_STR.
	 */
	public static final String MSG_GG_STR = "公告";
	/** 消息类型：系统消息 */
	public static final String MSG_XTXX = "2";
	public static final String MSG_XTXX_STR = "系统消息";
	/** 未读 */
	public static final String MSG_READFLAG_0 = "0";
	/**
	 * The read-flag codes reuse the same strings as the type codes: "1" is both MSG_GG and
	 * MSG_READFLAG_1. A value therefore only has meaning together with the field it was read from.
	 */
	public static final String MSG_READFLAG_0_STR = "未读";
	/** 已读 */
	public static final String MSG_READFLAG_1 = "1";
	public static final String MSG_READFLAG_1_STR = "已读";

	private String msgID;
	private String msgType;
	private String msgTypeName;
	private String objtype;
	private String objid;
	private String objectName;
	private String publiccontent;
	private String publishDate;
	private String readFlag;
	private String readFlagStr;
	private String title;
	private String userName;

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTypeName() {
		return msgTypeName;
	}

	public void setMsgTypeName(String msgTypeName) {
		this.msgTypeName = msgTypeName;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getPubliccontent() {
		return publiccontent;
	}

	public void setPubliccontent(String publiccontent) {
		this.publiccontent = publiccontent;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getReadFlagStr() {
		return readFlagStr;
	}

	public void setReadFlagStr(String readFlagStr) {
		this.readFlagStr = readFlagStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
