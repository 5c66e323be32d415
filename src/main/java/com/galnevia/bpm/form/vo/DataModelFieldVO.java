/*
 * Plain holder for one field of a workflow data model: each property has its own getter and setter
 * with no checks or conversions, so every value, including flag-like and numeric-looking ones, is
 * passed as a String or an untyped List.
 */
package com.galnevia.bpm.form.vo;

import java.util.List;

/**
 * 流程数据模型字段VO(cfg_wfs_model)
 */
public class DataModelFieldVO {

	private String modelid;//字段ID
	private String flowid;//流程ID
	private String fieldName;//字段名称
	private String displayName;//显示名称
	private String sysType;//字段类别
	private String dataType;//数据类型
	private String description;//描述
	private String defaultVal;//默认值
	/**
	 * Stored as text, not a number, so any parsing is left to whoever reads it.
	 */
	private String displayRownum;//长度
	/**
	 * Raw List with no element type; the setter keeps the caller's reference, so callers own its
	 * contents, and it stays null until set.
	 */
	private List fieldSelectList;//下拉列表值
	/**
	 * Kept as a String rather than a boolean, and the class puts no limit on the values it may
	 * hold.
	 */
	private String isRelField;//是否为关系字段
	private String clickFnBody;//按钮字段的点击事件
	
	public String getModelid() {
		return modelid;
	}
	public void setModelid(String modelid) {
		this.modelid = modelid;
	}
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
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
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}
	public String getDisplayRownum() {
		return displayRownum;
	}
	public void setDisplayRownum(String displayRownum) {
		this.displayRownum = displayRownum;
	}
	public List getFieldSelectList() {
		return fieldSelectList;
	}
	public void setFieldSelectList(List fieldSelectList) {
		this.fieldSelectList = fieldSelectList;
	}
	public String getIsRelField() {
		return isRelField;
	}
	public void setIsRelField(String isRelField) {
		this.isRelField = isRelField;
	}
	public String getClickFnBody() {
		return clickFnBody;
	}
	public void setClickFnBody(String clickFnBody) {
		this.clickFnBody = clickFnBody;
	}
}
