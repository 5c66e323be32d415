/*
 * Carries the description of one form field as a bean of private fields with public getters and
 * setters and nothing else. No method validates, converts or links values, so fields can be set in
 * any order and any left unset stay null. Every property is a String except the raw event list, so
 * numeric and flag-like values arrive as text and the caller has to parse them.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.List;

public class FormFieldVO {

	/**
	 * 表单名称信息类
	 */
	private String entityID; // 表单ID

	private String formName; // 表单名称

	private String secnNme; // 分组名称

	/**
	 * Has its own accessors and nothing here relates it to secnNme, so each must be filled
	 * separately when both are needed.
	 */
	private String secOldName;
	
	private String description;// 描述

	private String sequencekey;// 节点唯一标记

	private String dataType;// 属性类型

	private String fieldName;// 表单字段名称

	private String fieldOldName;// 字段原始名称

	private String displayName;// 表单字段显示名称

	private String lableName; // 字段标签名称

	/**
	 * Held as text, so a caller needing a number must parse it, and a null or non-numeric value
	 * fails at that point, not here.
	 */
	private String holdColNum; // 字段占的列数

	private String inputType; // 字段在Html中的类型（text,select,radio..)

	/**
	 * Raw List with no element type, so entries are not checked when stored and a reader must cast
	 * them.
	 */
	private List formFiledEventList; // 表单属性事件集合

	/**
	 * colable, readonly and mustinit look like flags but are Strings, so any value, including
	 * null, is accepted.
	 */
	private String colable;
	
	private String readonly;
	
	private String mustinit;
	
	public String getMustinit() {
		return mustinit;
	}

	public void setMustinit(String mustinit) {
		this.mustinit = mustinit;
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

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getSecnNme() {
		return secnNme;
	}

	public void setSecnNme(String secnNme) {
		this.secnNme = secnNme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSequencekey() {
		return sequencekey;
	}

	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHoldColNum() {
		return holdColNum;
	}

	public void setHoldColNum(String holdColNum) {
		this.holdColNum = holdColNum;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public List getFormFiledEventList() {
		return formFiledEventList;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through the
	 * getter.
	 */
	public void setFormFiledEventList(List formFiledEventList) {
		this.formFiledEventList = formFiledEventList;
	}

	public String getLableName() {
		return lableName;
	}

	public void setLableName(String lableName) {
		this.lableName = lableName;
	}

	public String getFieldOldName() {
		return fieldOldName;
	}

	public void setFieldOldName(String fieldOldName) {
		this.fieldOldName = fieldOldName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSecOldName() {
		return secOldName;
	}

	public void setSecOldName(String secOldName) {
		this.secOldName = secOldName;
	}
	
}
