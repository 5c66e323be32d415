/*
 * Mutable bean with the same field properties as EntityFieldVO plus a list of field names from a
 * related source entity. It shares no supertype with EntityFieldVO, so moving values between the
 * two means copying property by property. Every member starts null, and each getter returns
 * exactly what was last set.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.List;

/**
 * 实体字段VO
 */
public class EntityFieldVOForRelationMapping {
	private String entityID;
	private String fieldName;
	private String fieldOldName;
	private String description;
	private String displayName;
	private String sysType;
	private String searchable;
	private String requestLevel;
	private String createDate;
	private String dataType;
	private String displayRownum;
	private String defaultVal;
	//字段下拉列表选择List
	private List fieldSelectList;
	//关联的原实体的所有字段字符串
	private List srcEntityFieldNameList;
	
	
	
	/**
	 * Returns the stored raw List reference or null. Unlike the list getters on EntityRelation, it
	 * does not create an empty list on first access, so callers must check for null.
	 */
	public List getSrcEntityFieldNameList() {
		return srcEntityFieldNameList;
	}
	public void setSrcEntityFieldNameList(List srcEntityFieldNameList) {
		this.srcEntityFieldNameList = srcEntityFieldNameList;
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
	/**
	 * The date is kept as caller-formatted text and is not parsed here.
	 */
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
	 * Raw List with no element type, returned as the same reference that was set, so edits a
	 * caller makes to it are seen by this bean.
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
