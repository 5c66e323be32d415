/*
 * A mutable type record holding ids, names, a default status id and an int phasemutual. All
 * numbers default to 0 and all strings to empty, and the accessors only store and return values.
 */
package com.galnevia.process.system.workflow.vo;

public class TypeVO {

	private int classid = 0;
	private String classname = "";
	/**
	 * defaultstatid and statusName are independent fields. Nothing here looks up the name from the
	 * id, so callers must fill both.
	 */
	private int defaultstatid = 0;
	private String description = "";
	private int objectid = 0;
	private int phasemutual = 0;
	private String statusName = "";

	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public int getDefaultstatid() {
		return defaultstatid;
	}
	public void setDefaultstatid(int defaultstatid) {
		this.defaultstatid = defaultstatid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getObjectid() {
		return objectid;
	}
	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}
	public int getPhasemutual() {
		return phasemutual;
	}
	public void setPhasemutual(int phasemutual) {
		this.phasemutual = phasemutual;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
}
