/*
 * Holds one guide step as a plain bean. It combines the step's own values (guidestepid, guideid,
 * sequence, stepname, description) with shortcut and guide values (shortcutid, shortcutName, url,
 * shortcuttype, guidename). ShortcutService returns one under "vo" for the getGuideStepInfo
 * action.
 */
package com.galnevia.process.system.shortcut.vo;

public class GuideStepVO {
	private int guidestepid;
	private int guideid;
	private int sequence;
	private int shortcutid;
	/**
	 * The String fields start as empty strings, so their getters return "" rather than null until
	 * a setter stores null. The int fields start at 0.
	 */
	private String stepname="";
	private String description="";
	private String shortcutName="";
	private String url="";
	private String guidename="";
	private int shortcuttype;
	
	
	public int getShortcuttype() {
		return shortcuttype;
	}
	public void setShortcuttype(int shortcuttype) {
		this.shortcuttype = shortcuttype;
	}
	public String getGuidename() {
		return guidename;
	}
	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getShortcutName() {
		return shortcutName;
	}
	public void setShortcutName(String shortcutName) {
		this.shortcutName = shortcutName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getGuideid() {
		return guideid;
	}
	public void setGuideid(int guideid) {
		this.guideid = guideid;
	}
	public int getGuidestepid() {
		return guidestepid;
	}
	public void setGuidestepid(int guidestepid) {
		this.guidestepid = guidestepid;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public int getShortcutid() {
		return shortcutid;
	}
	public void setShortcutid(int shortcutid) {
		this.shortcutid = shortcutid;
	}
	public String getStepname() {
		return stepname;
	}
	public void setStepname(String stepname) {
		this.stepname = stepname;
	}
}
