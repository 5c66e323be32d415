/*
 * Display bean for one workflow message as a list would show it, holding every value, ids
 * included, as a string. It also carries the message-type codes 1 to 4 and the read-flag codes 0
 * and 1, each next to its display label.
 */
package com.galnevia.bpm.config.vo;

public class WFmessageVO {
	/**
	 * These codes are instance fields, not static or final, so each object has its own copy and
	 * they are read through an instance.
	 */
	public String WFMSG_DCL = "1";					// 待处理
	public String WFMSG_DCL_STR = "流程待处理";
	public String WFMSG_WC = "2";					// 完结
	public String WFMSG_WC_STR = "流程完成";
	public String WFMSG_CS = "3";					// 超时
	public String WFMSG_CS_STR = "步骤超时";
	public String WFMSG_CB = "4";					// 催办
	public String WFMSG_CB_STR = "催办";
	
	public String WFMSG_READFLAG_0 = "0";
	public String WFMSG_READFLAG_0_STR = "未读";
	public String WFMSG_READFLAG_1 = "1";
	public String WFMSG_READFLAG_1_STR = "已读";
	
	/**
	 * msgType and msgTypeName, like readFlag and readFlagStr, are separate fields; no setter fills
	 * the label from the code, so callers set both.
	 */
	private String msgType; 
	private String msgTypeName;
	private String msgID;
	private String publishDate; 
	private String title; 
	private String content;
	private String readFlag;
	private String readFlagStr;
	private String flowid;
	private String flowName;
	private String stepid;
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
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
	/**
	 * The content accessors are spelled getcontent and setcontent, in lower case, unlike the other
	 * accessors.
	 */
	public String getcontent() {
		return content;
	}
	public void setcontent(String content) {
		this.content = content;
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
	public String getStepid() {
		return stepid;
	}
	public void setStepid(String stepid) {
		this.stepid = stepid;
	}
	
}
