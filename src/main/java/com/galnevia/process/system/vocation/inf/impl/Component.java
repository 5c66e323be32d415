/*
 * Holds one component record: its id, name, type and description, its parent id, delete, lock and
 * attachment flags, a sequence key, and the last modifier and date. The boxed Integer fields stay
 * null until set, while the int flags start at 0. Callers that unbox componentID, componentType,
 * modifyPerson or parentComponentID must therefore check for null first.
 */
package com.galnevia.process.system.vocation.inf.impl;

public class Component {

	private Integer componentID;
	private String componentName = "";
	private Integer componentType;
	private int delFlag = 0;
	private String description = "";
	private int ifAttach = 0;
	private int isLock = 0;
	/**
	 * This is a java.sql.Date, not the java.util.Date used in NoticeVO; it is a subclass whose
	 * toString gives only the date.
	 */
	private java.sql.Date modifyDate;
	private Integer modifyPerson;
	/**
	 * Only the parent's id is kept, not a reference to the parent, and it is null until set.
	 */
	private Integer parentComponentID;
	private String sequenceKey = "";

	public Integer getComponentID() {
		return componentID;
	}
	public void setComponentID(Integer componentID) {
		this.componentID = componentID;
	}
	public String getComponentName() {
		return componentName;
	}
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	public Integer getComponentType() {
		return componentType;
	}
	public void setComponentType(Integer componentType) {
		this.componentType = componentType;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIfAttach() {
		return ifAttach;
	}
	public void setIfAttach(int ifAttach) {
		this.ifAttach = ifAttach;
	}
	public int getIsLock() {
		return isLock;
	}
	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}
	public java.sql.Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(java.sql.Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	public Integer getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(Integer modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public Integer getParentComponentID() {
		return parentComponentID;
	}
	public void setParentComponentID(Integer parentComponentID) {
		this.parentComponentID = parentComponentID;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
}
