/*
 * Mutable bean for one event bound to a single field on an entity's form, identified by entity id,
 * form name, secnNme, field name and event id, plus an open-state string and event information. It
 * repeats FormEventVO's properties with secnNme and fieldName added but does not extend it, so
 * values must be copied member by member between the two. All members start null.
 */
package com.galnevia.process.system.workitem.vo;

/**
 * 窗体字段事件定义VO
 */
public class FormFieldEventVO {
	private String entityID;
	private String formName;
	private String secnNme;
	private String fieldName;
	private String eventID;
	private String openstat;
	private String eventInfo;
	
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
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getEventID() {
		return eventID;
	}
	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
	public String getOpenstat() {
		return openstat;
	}
	public void setOpenstat(String openstat) {
		this.openstat = openstat;
	}
	public String getEventInfo() {
		return eventInfo;
	}
	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}
	
}
