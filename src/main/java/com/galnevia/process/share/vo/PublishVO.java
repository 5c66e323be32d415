/*
 * Carries one publish record as a plain bean. Each private field is read and written only through
 * its matching getter and setter. There is no validation, default or derived value, so every field
 * stays null until it is set.
 */
package com.galnevia.process.share.vo;

import java.util.Date;

public class PublishVO {
	private Date crtdate;
	/**
	 * Wrapper types let each numeric field stay null, which keeps "never set" apart from a stored
	 * 0.
	 */
	private Integer crtuserid;
	private Integer departmentid;
	private String description;
	/**
	 * The setters keep the Date reference they are given, so later changes to that Date object
	 * show through this bean.
	 */
	private Date modifydate;
	private Integer modifyperson;
	/**
	 * ptype and stat hold codes while ptypename and statname hold their display text; nothing here
	 * keeps each pair in step, so a caller that changes a code must also set its name.
	 */
	private Integer ptype;
	private String publishcode;
	private Integer publishid;
	private String publishname;
	private Integer stat;
	private String ptypename;
	private String statname;
	private String publishFlag;

	
	public Date getCrtdate() {
		return crtdate;
	}

	public void setCrtdate(Date crtdate) {
		this.crtdate = crtdate;
	}

	public Integer getCrtuserid() {
		return crtuserid;
	}

	public void setCrtuserid(Integer crtuserid) {
		this.crtuserid = crtuserid;
	}

	public Integer getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(Integer departmentid) {
		this.departmentid = departmentid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getModifydate() {
		return modifydate;
	}

	public void setModifydate(Date modifydate) {
		this.modifydate = modifydate;
	}

	public Integer getModifyperson() {
		return modifyperson;
	}

	public void setModifyperson(Integer modifyperson) {
		this.modifyperson = modifyperson;
	}

	public Integer getPtype() {
		return ptype;
	}

	public void setPtype(Integer ptype) {
		this.ptype = ptype;
	}

	public String getPublishcode() {
		return publishcode;
	}

	public void setPublishcode(String publishcode) {
		this.publishcode = publishcode;
	}

	public Integer getPublishid() {
		return publishid;
	}

	public void setPublishid(Integer publishid) {
		this.publishid = publishid;
	}

	public String getPublishname() {
		return publishname;
	}

	public void setPublishname(String publishname) {
		this.publishname = publishname;
	}

	public Integer getStat() {
		return stat;
	}

	public void setStat(Integer stat) {
		this.stat = stat;
	}

	public String getPtypename() {
		return ptypename;
	}

	public void setPtypename(String ptypename) {
		this.ptypename = ptypename;
	}

	public String getStatname() {
		return statname;
	}

	public void setStatname(String statname) {
		this.statname = statname;
	}

	public String getPublishFlag() {
		return publishFlag;
	}

	public void setPublishFlag(String publishFlag) {
		this.publishFlag = publishFlag;
	}

}
