/*
 * Describes a form of an entity: names, labels, system type and a raw list of form events that
 * starts empty.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.ArrayList;
import java.util.List;

public class FormVO {

	private String description = "";
	private String displayName = "";
	private String entityID = "";
	private String formName = "";
	/**
	 * formOldName is a second name kept beside formName; neither setter touches the other.
	 */
	private String formOldName = "";
	private String sysType = "";
	/**
	 * A raw List with no element type. setFormEventList replaces the reference, so the caller's
	 * list object is the one held.
	 */
	private List formEventList = new ArrayList();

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
	public String getFormOldName() {
		return formOldName;
	}
	public void setFormOldName(String formOldName) {
		this.formOldName = formOldName;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public List getFormEventList() {
		return formEventList;
	}
	public void setFormEventList(List formEventList) {
		this.formEventList = formEventList;
	}
}
