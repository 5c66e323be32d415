/*
 * Mutable bean for one state defined on an entity: entity id, state id, name, type and a form
 * name, all strings left null until set.
 */
package com.galnevia.process.system.workitem.vo;

/**
 * 实体状态设定VO
 */
public class EntityStateVO {
	private String entityID;
	private String statName;
	private String statType;
	/**
	 * Declares statID and formname together; they are two ordinary, independent String fields.
	 */
	private String statID,formname;
	
	
	public String getEntityID() {
		return entityID;
	}
	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}
	public String getStatName() {
		return statName;
	}
	public void setStatName(String statName) {
		this.statName = statName;
	}
	public String getStatType() {
		return statType;
	}
	public void setStatType(String statType) {
		this.statType = statType;
	}
	public String getFormname() {
		return formname;
	}
	public void setFormname(String formname) {
		this.formname = formname;
	}
	public String getStatID() {
		return statID;
	}
	public void setStatID(String statID) {
		this.statID = statID;
	}
	
}
