/*
 * Holds one visitor shown in operation records: a display name, a role name and a visitor type,
 * all as strings. It keeps names only, with no ids.
 */
package com.galnevia.process.document.vo.oprecord;

/**
 * 文档访问者（操作记录用）
 */
public class DocumentVisitorVO {
	private String visitorName;
	private String visitorRoleName;
	private String visitorType;

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getVisitorRoleName() {
		return visitorRoleName;
	}

	public void setVisitorRoleName(String visitorRoleName) {
		this.visitorRoleName = visitorRoleName;
	}

	public String getVisitorType() {
		return visitorType;
	}

	public void setVisitorType(String visitorType) {
		this.visitorType = visitorType;
	}
}
