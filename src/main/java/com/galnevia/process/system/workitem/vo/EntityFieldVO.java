/*
 * Mutable bean describing one field of an entity: its identity, labels, flags and an optional list
 * of selectable values. Every property is a String except fieldSelectList, and none is
 * initialised, so each getter returns null until its setter runs. Flags such as colable, readonly
 * and isRelField are free-form strings with no allowed values enforced here, so their encoding is
 * fixed only by whoever fills and reads the bean.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.List;

/**
 * 实体字段VO
 */
public class EntityFieldVO {
	private String entityID;
	private String fieldName;
	/**
	 * Stored beside fieldName with no link between them; setting one never changes the other.
	 */
	private String fieldOldName;
	private String description;
	private String displayName;
	private String sysType;
	private String searchable;
	private String requestLevel;
	/**
	 * The creation date is held as text in whatever format the caller supplies; nothing here
	 * parses or checks it.
	 */
	private String createDate;
	private String dataType;
	private String displayRownum;
	private String defaultVal;
	//字段下拉列表选择List
	private List fieldSelectList;
	// 在视图中是否可见
	private String colable;
	// 在表单中是否只读
	private String readonly;
	// 是否为关系字段
	private String isRelField;
	
	public String getIsRelField() {
		return isRelField;
	}
	public void setIsRelField(String isRelField) {
		this.isRelField = isRelField;
	}
	public String getColable() {
		return colable;
	}
	public void setColable(String colable) {
		this.colable = colable;
	}
	public String getReadonly() {
		return readonly;
	}
	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}
	public String getEntityID() {
		return entityID;
	}
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public String getSearchable() {
		return searchable;
	}
	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}
	public String getRequestLevel() {
		return requestLevel;
	}
	public void setRequestLevel(String requestLevel) {
		this.requestLevel = requestLevel;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getDisplayRownum() {
		return displayRownum;
	}
	public void setDisplayRownum(String displayRownum) {
		this.displayRownum = displayRownum;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}
	/**
	 * Raw List with no element type. The getter hands back the stored reference itself, so changes
	 * made through it show up in this bean, and it returns null if nothing was set.
	 */
	public List getFieldSelectList() {
		return fieldSelectList;
	}
	public void setFieldSelectList(List fieldSelectList) {
		this.fieldSelectList = fieldSelectList;
	}
	public String getFieldOldName() {
		return fieldOldName;
	}
	public void setFieldOldName(String fieldOldName) {
		this.fieldOldName = fieldOldName;
	}
	
	
}
