/*
 * Holds one project-guide entry as a plain bean. ShortcutService reads one from the request to
 * insert it and returns one under "vo" when it is fetched. It carries the linked shortcut's id,
 * type, name and url next to the entry's own sequence, status text and type values, plus a step
 * list. String fields start as "" and ints as 0.
 */
package com.galnevia.process.system.shortcut.vo;

import java.util.ArrayList;

public class PjGuideVO {
	private int pjguideid;
	private int shortcuttype;
	private int sequence;
	private int shortcutid;
	private int type;
	/**
	 * The status is kept as free text, and nothing here checks its value.
	 */
	private String stat="";
	private String description="";
	private String shortcutname="";
	private String url="";
	private String urlName="";
	private int newtype;
	private int stype;
	/**
	 * The step list starts empty rather than null. getStep returns the live list, so adding to it
	 * changes this object. setStep replaces the reference without copying. The raw ArrayList does
	 * not check element types.
	 */
	private ArrayList step = new ArrayList();
	public ArrayList getStep() {
		return step;
	}
	public void setStep(ArrayList step) {
		this.step = step;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public int getNewtype() {
		return newtype;
	}
	public void setNewtype(int newtype) {
		this.newtype = newtype;
	}
	public String getShortcutname() {
		return shortcutname;
	}
	public void setShortcutname(String shortcutname) {
		this.shortcutname = shortcutname;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPjguideid() {
		return pjguideid;
	}
	public void setPjguideid(int pjguideid) {
		this.pjguideid = pjguideid;
	}
	public int getSequence() {
		return sequence;
	}public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlName() {
		return urlName;
	}
	public void setUrlName(String urlName) {
		this.urlName = urlName;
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
	public int getShortcuttype() {
		return shortcuttype;
	}
	public void setShortcuttype(int shortcuttype) {
		this.shortcuttype = shortcuttype;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
