/*
 * Mutable bean for one option of a field's drop-down list, keyed by entity id and field name, with
 * an input value, a display value and a default value. All are strings left null until set.
 */
package com.galnevia.process.system.workitem.vo;

/**
 * 实体字段下拉选择项VO
 */
public class FieldSelectVO {
	private String entityID;
	private String fieldName;
	private String inputVal;
	private String displayVal;
	private String defaultVal;
	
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
	/**
	 * inputVal and displayVal are independent; nothing here maps one to the other.
	 */
	public String getInputVal() {
		return inputVal;
	}
	public void setInputVal(String inputVal) {
		this.inputVal = inputVal;
	}
	public String getDisplayVal() {
		return displayVal;
	}
	public void setDisplayVal(String displayVal) {
		this.displayVal = displayVal;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}
	
}
