/*
 * Holds one link entry: iid, a name, the url and positon_icon, all strings that start empty.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationCustomLinksVO {

	private String iid = "";
	private String name = "";
	/**
	 * The accessor names follow this spelling, getPositon_icon and setPositon_icon, so code that
	 * maps by property name must use it.
	 */
	private String positon_icon = "";
	private String url = "";

	public String getIid() {
		return iid;
	}
	public void setIid(String iid) {
		this.iid = iid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPositon_icon() {
		return positon_icon;
	}
	public void setPositon_icon(String positon_icon) {
		this.positon_icon = positon_icon;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
