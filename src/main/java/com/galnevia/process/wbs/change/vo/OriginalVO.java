/*
 * Carries one source object's details as text. Every field, identifiers and dates included, is a
 * String exposed through a getter and setter pair, with no parsing or checks.
 */
package com.galnevia.process.wbs.change.vo;

public class OriginalVO {
	/**
	 * Every field starts as an empty String, so the getters return "" rather than null until a
	 * setter stores null.
	 */
	private String original = "";
	/**
	 * originalid is a String, unlike the int ids in ChangeVO, so any numeric id must be converted
	 * by the caller.
	 */
	private String originalid = "";
	private String objTypeName = "";
	private String objNumber = "";
	private String objName = "";
	private String objDate = "";
	private String objuser = "";
	private String objReason = "";
	private String objStatus = "";
	private String description = "";
	/**
	 * reqstartdate and reqenddate are separate Strings; nothing here checks that the end comes
	 * after the start.
	 */
	private String reqstartdate = "";
	private String reqenddate = "";

	public String getObjDate() {
		return objDate;
	}

	public void setObjDate(String objDate) {
		this.objDate = objDate;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjNumber() {
		return objNumber;
	}

	public void setObjNumber(String objNumber) {
		this.objNumber = objNumber;
	}

	public String getObjReason() {
		return objReason;
	}

	public void setObjReason(String objReason) {
		this.objReason = objReason;
	}

	public String getObjStatus() {
		return objStatus;
	}

	public void setObjStatus(String objStatus) {
		this.objStatus = objStatus;
	}

	public String getObjuser() {
		return objuser;
	}

	public void setObjuser(String objuser) {
		this.objuser = objuser;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getReqenddate() {
		return reqenddate;
	}

	public void setReqenddate(String reqenddate) {
		this.reqenddate = reqenddate;
	}

	public String getReqstartdate() {
		return reqstartdate;
	}

	public void setReqstartdate(String reqstartdate) {
		this.reqstartdate = reqstartdate;
	}

	public String getObjTypeName() {
		return objTypeName;
	}

	public void setObjTypeName(String objTypeName) {
		this.objTypeName = objTypeName;
	}

	public String getOriginalid() {
		return originalid;
	}

	public void setOriginalid(String originalid) {
		this.originalid = originalid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
