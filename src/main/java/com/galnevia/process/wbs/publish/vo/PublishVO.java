/*
 * Holds one publish record as a plain mutable bean. Each getter and setter reads or writes its
 * field directly, with no checks or conversion.
 */
package com.galnevia.process.wbs.publish.vo;

public class PublishVO {

	private int publishid = 0;
	/**
	 * String fields start as empty strings rather than null, so a caller that reads one before any
	 * setter gets "". The int fields, publishid included, start at 0.
	 */
	private String publishcode = "";
  	private String publishname = "";
  	private String description = "";
  	private int ptype;
  	private int stat;
  	private int departmentid;
  	private int crtuserid;
  	/**
  	 * crtdate and modifydate are kept as strings, and nothing here parses or checks their format.
  	 */
  	private String crtdate = "";
  	private int modifyperson;
  	private String modifydate = "";
  	private int delflag;
  	
  	/**
  	 * These names sit beside the numeric crtuserid and modifyperson, but nothing here links them,
  	 * so a caller has to set each pair itself.
  	 */
  	private String crtuserName = "";   	
  	private String modifypersonName = "";
  	
	public String getCrtuserName() {
		return crtuserName;
	}
	public void setCrtuserName(String crtuserName) {
		this.crtuserName = crtuserName;
	}
	public String getModifypersonName() {
		return modifypersonName;
	}
	public void setModifypersonName(String modifypersonName) {
		this.modifypersonName = modifypersonName;
	}
	public String getCrtdate() {
		return crtdate;
	}
	public void setCrtdate(String crtdate) {
		this.crtdate = crtdate;
	}
	public int getCrtuserid() {
		return crtuserid;
	}
	public void setCrtuserid(int crtuserid) {
		this.crtuserid = crtuserid;
	}
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	public int getDepartmentid() {
		return departmentid;
	}
	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	public int getPtype() {
		return ptype;
	}
	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
	public String getPublishcode() {
		return publishcode;
	}
	public void setPublishcode(String publishcode) {
		this.publishcode = publishcode;
	}
	public int getPublishid() {
		return publishid;
	}
	public void setPublishid(int publishid) {
		this.publishid = publishid;
	}
	public String getPublishname() {
		return publishname;
	}
	public void setPublishname(String publishname) {
		this.publishname = publishname;
	}
	public int getStat() {
		return stat;
	}
	public void setStat(int stat) {
		this.stat = stat;
	}
}
