/*
 * Mutable bean for one event defined on an entity's form: entity id, form name, event id, an
 * open-state string and the event information, all strings left null until set.
 */
package com.galnevia.process.system.workitem.vo;

/**
 * 实体窗体事件定义VO
 */
public class FormEventVO {
	private String entityID;
	private String formName;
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
	public String getEventID() {
		return eventID;
	}
	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
	/**
	 * The open state is free text; no allowed values are checked here.
	 */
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
