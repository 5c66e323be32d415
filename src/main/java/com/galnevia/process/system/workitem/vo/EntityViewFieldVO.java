/*
 * Describes one field shown in an entity view: its name, labels, order key, width and data type.
 * It also records the owning entity, system type and view. All values are strings that default to
 * empty.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityViewFieldVO {

	private String displayName = "";
	private String fieldName = "";
	/**
	 * The order key and the width are text, so any numeric use needs parsing first.
	 */
	private String sequencekey = "";
	private String width = "";
	private String dataType = "";
	/**
	 * displayNameOld is a second label kept beside displayName; the class never copies one into
	 * the other.
	 */
	private String displayNameOld = "";
	private String entityID = "";
	private String sysType = "";
	private String viewName = "";

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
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
	public String getDisplayNameOld() {
		return displayNameOld;
	}
	public void setDisplayNameOld(String displayNameOld) {
		this.displayNameOld = displayNameOld;
	}
	public String getEntityID() {
		return entityID;
	}
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
}
