/*
 * Carries one notice: its topic and content, who published it and who last changed it, and its
 * state. Each date is kept twice, as a Date and as a display string. The two are set
 * independently, so nothing here keeps them in step.
 */
package com.galnevia.process.system.notice.vo;

public class NoticeVO {

	/**
	 * The String fields start as empty strings, so their getters return "" rather than null unless
	 * null is set explicitly.
	 */
	private String content = "";
	/**
	 * This is a boxed Integer, so it stays null until set and must be checked before it is unboxed
	 * to an int.
	 */
	private Integer id;
	private String modifyDateStr = "";
	private Integer modifyUserId;
	private String modifyUserName = "";
	private java.util.Date pubDate;
	private String pubUserName = "";
	/**
	 * This is the numeric state code; stateName holds its display text and is not derived from it
	 * here.
	 */
	private Integer state;
	private String stateName = "";
	private String topic = "";
	private java.util.Date modifyDate;
	private String pubDateStr = "";

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getModifyDateStr() {
		return modifyDateStr;
	}
	public void setModifyDateStr(String modifyDateStr) {
		this.modifyDateStr = modifyDateStr;
	}
	public Integer getModifyUserId() {
		return modifyUserId;
	}
	public void setModifyUserId(Integer modifyUserId) {
		this.modifyUserId = modifyUserId;
	}
	public String getModifyUserName() {
		return modifyUserName;
	}
	public void setModifyUserName(String modifyUserName) {
		this.modifyUserName = modifyUserName;
	}
	public java.util.Date getPubDate() {
		return pubDate;
	}
	public void setPubDate(java.util.Date pubDate) {
		this.pubDate = pubDate;
	}
	public String getPubUserName() {
		return pubUserName;
	}
	public void setPubUserName(String pubUserName) {
		this.pubUserName = pubUserName;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public java.util.Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(java.util.Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getPubDateStr() {
		return pubDateStr;
	}
	public void setPubDateStr(String pubDateStr) {
		this.pubDateStr = pubDateStr;
	}
}
