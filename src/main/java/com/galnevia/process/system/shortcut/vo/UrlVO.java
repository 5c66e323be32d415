/*
 * Describes one link entry by a numeric urlid, a name, a description and a numeric urltype, with 0
 * and empty strings as defaults.
 */
package com.galnevia.process.system.shortcut.vo;

public class UrlVO {

	private String description = "";
	private String name = "";
	/**
	 * ShortcutVO carries a field of the same name, urlid.
	 */
	private int urlid = 0;
	private int urltype = 0;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUrlid() {
		return urlid;
	}
	public void setUrlid(int urlid) {
		this.urlid = urlid;
	}
	public int getUrltype() {
		return urltype;
	}
	public void setUrltype(int urltype) {
		this.urltype = urltype;
	}
}
