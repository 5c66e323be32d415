/*
 * Plain mutable bean holding one field's settings for an entity's Excel view. Every property is a
 * String that stays null until its setter runs. It has no constructor logic, validation or derived
 * values, so each getter returns exactly what the matching setter last stored.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityExcelViewFieldVO {
	private String entityID;
	private String viewName;
	private String fieldName;
	private String sequencekey;
	/**
	 * Width is kept as text with no parsing or range check; a caller that needs a number must
	 * convert it and deal with null or non-numeric input itself.
	 */
	private String width;
	private String dataType;
	private String sysType;
	private String displayName;
	private String issinglefld;
	private String mustinit;
	/**
	 * Held separately from displayName; no method here copies or compares the two, so callers must
	 * set both.
	 */
	private String displayNameOld;
	public String getIssinglefld() {
		return issinglefld;
	}
	public String getDisplayNameOld() {
		return displayNameOld;
	}
	public void setDisplayNameOld(String displayNameOld) {
		this.displayNameOld = displayNameOld;
	}
	public void setIssinglefld(String issinglefld) {
		this.issinglefld = issinglefld;
	}
	public String getMustinit() {
		return mustinit;
	}
	public void setMustinit(String mustinit) {
		this.mustinit = mustinit;
	}
	public String getEntityID() {
		return entityID;
	}
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}	
}
