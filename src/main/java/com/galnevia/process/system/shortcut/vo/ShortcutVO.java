/*
 * Holds one shortcut: its id, name, description and type codes, and its link both as urlid and as
 * url text.
 */
package com.galnevia.process.system.shortcut.vo;

public class ShortcutVO {

	private String description = "";
	private int shortcutid = 0;
	private String shortcutname = "";
	/**
	 * shortcuttype and objecttype are independent int codes, and both are 0 until set.
	 */
	private int shortcuttype = 0;
	/**
	 * urlid and url are set separately; nothing here looks one up from the other, so they can
	 * disagree.
	 */
	private int urlid = 0;
	private int objecttype = 0;
	private String url = "";

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getShortcutid() {
		return shortcutid;
	}
	public void setShortcutid(int shortcutid) {
		this.shortcutid = shortcutid;
	}
	public String getShortcutname() {
		return shortcutname;
	}
	public void setShortcutname(String shortcutname) {
		this.shortcutname = shortcutname;
	}
	public int getShortcuttype() {
		return shortcuttype;
	}
	public void setShortcuttype(int shortcuttype) {
		this.shortcuttype = shortcuttype;
	}
	public int getUrlid() {
		return urlid;
	}
	public void setUrlid(int urlid) {
		this.urlid = urlid;
	}
	public int getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(int objecttype) {
		this.objecttype = objecttype;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
