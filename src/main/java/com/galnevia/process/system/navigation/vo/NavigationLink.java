/*
 * Holds one navigation link: name and other name, url, class name, area name and restrict-area
 * setting, a cpID string, an object id, a right icon id and a delete flag. Strings start empty and
 * ints start at 0.
 */
package com.galnevia.process.system.navigation.vo;

public class NavigationLink {

	private String areaName = "";
	private String className = "";
	private String cpID = "";
	private int delflag = 0;
	private int id = 0;
	private String name = "";
	private int objid = 0;
	private int restrictArea = 0;
	/**
	 * rightIconId holds only an int id; no NavigationIcon object is kept or looked up here.
	 */
	private int rightIconId = 0;
	private String url = "";
	/**
	 * otherName is stored apart from name and does not fall back to it when empty.
	 */
	private String otherName = "";

	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getCpID() {
		return cpID;
	}
	public void setCpID(String cpID) {
		this.cpID = cpID;
	}
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getObjid() {
		return objid;
	}
	public void setObjid(int objid) {
		this.objid = objid;
	}
	public int getRestrictArea() {
		return restrictArea;
	}
	public void setRestrictArea(int restrictArea) {
		this.restrictArea = restrictArea;
	}
	public int getRightIconId() {
		return rightIconId;
	}
	public void setRightIconId(int rightIconId) {
		this.rightIconId = rightIconId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOtherName() {
		return otherName;
	}
	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}
}
