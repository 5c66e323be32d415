/*
 * One condition of an entity filter: the entity, filter and field it applies to, the field's type,
 * and its value. The value is held both as plain text and in a second string, jsonValue.
 */
package com.galnevia.process.system.workitem.vo;

public class FilterCondition {

	/**
	 * The Integer ids start null, while the strings start empty, so ids need a null check before
	 * unboxing.
	 */
	private Integer entityId;
	private String fieldName = "";
	private Integer fieldType;
	private String fieldValue = "";
	private Integer filterId;
	private String jsonValue = "";

	public Integer getEntityId() {
		return entityId;
	}
	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public Integer getFieldType() {
		return fieldType;
	}
	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}
	public String getFieldValue() {
		return fieldValue;
	}
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
	public Integer getFilterId() {
		return filterId;
	}
	public void setFilterId(Integer filterId) {
		this.filterId = filterId;
	}
	public String getJsonValue() {
		return jsonValue;
	}
	public void setJsonValue(String jsonValue) {
		this.jsonValue = jsonValue;
	}
}
