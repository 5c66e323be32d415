/*
 * Holds one monitoring-scope entry: tagid, typeid and objectid, plus a display name and
 * description for the object. The int fields default to 0 until set, and no validation happens
 * here.
 */
package com.galnevia.process.mywork.vo;

/**
 * 监控范围（wk_monitorscope）
 */
public class WKMonitorscopeVO {
	private int tagid;
	private int typeid;
	private int objectid;
	private String objectName;
	private String description;

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
