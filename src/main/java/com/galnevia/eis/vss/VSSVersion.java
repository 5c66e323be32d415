/*
 * Mutable record of one history entry for a repository item: version number, action text, comment
 * and user name, with plain accessors.
 */
package com.galnevia.eis.vss;

/**
 * VSS项目的一条历史版本
 */
public class VSSVersion {

	/**
	 * Primitive int, so an unset version reads 0.
	 */
	private int version;
	private String action;
	private String comment;
	private String userName;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
