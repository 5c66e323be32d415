/*
 * Carries one form section's properties, such as the form it belongs to, its names, key, display
 * name and several text flags, as a plain bean of getters and setters with no validation or
 * behavior.
 */
package com.galnevia.process.system.workitem.vo;

public class FormSectionVO {

	/**
	 * 表单子表名称实体信息
	 */

	private String entityID; // 表单ID
	
	private String formName; // 表单名称
	
	private String secnNme; // 分区节点名称
	
	/**
	 * Has its own accessors and nothing here copies it to or from secnNme.
	 */
	private String secnOldNme;
	
	private String description;// 描述
	
	private String sequencekey;// 节点唯一标记
	
	private String displayName; // 显示名称
	
	/**
	 * sysType, viewable, wrapable and defaultwrap are all Strings, so any encoding of their values
	 * passes through unchecked, and null means never set.
	 */
	private String sysType;

	private String viewable;
	
	private String wrapable;
	
	private String defaultwrap;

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

	public String getViewable() {
		return viewable;
	}

	public void setViewable(String viewable) {
		this.viewable = viewable;
	}

	public String getWrapable() {
		return wrapable;
	}

	public void setWrapable(String wrapable) {
		this.wrapable = wrapable;
	}

	public String getDefaultwrap() {
		return defaultwrap;
	}

	public void setDefaultwrap(String defaultwrap) {
		this.defaultwrap = defaultwrap;
	}

	/**
	 * Accessor names follow the field spelling exactly, so anything matching bean properties by
	 * name sees a property called secnOldNme.
	 */
	public String getSecnOldNme() {
		return secnOldNme;
	}

	public void setSecnOldNme(String secnOldNme) {
		this.secnOldNme = secnOldNme;
	}
	
}
