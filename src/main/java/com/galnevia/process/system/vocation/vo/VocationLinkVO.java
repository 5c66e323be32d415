/*
 * A plain bean for a link entry: four id strings (cpid, entityid, menuid, preid), display text and
 * a url. All of them default to empty strings and none is validated.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationLinkVO {

	private String cpid = "";
	private String entityid = "";
	private String menuid = "";
	/**
	 * preid is only stored here; no ordering or lookup by it happens in this class.
	 */
	private String preid = "";
	private String text = "";
	private String url = "";

	public String getCpid() {
		return cpid;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public String getEntityid() {
		return entityid;
	}
	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}
	public String getMenuid() {
		return menuid;
	}
	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}
	public String getPreid() {
		return preid;
	}
	public void setPreid(String preid) {
		this.preid = preid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
