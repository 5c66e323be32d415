/*
 * Describes an entity view: its names and labels, the owning entity and system type, and a sort
 * field with its rule. All values are strings that default to empty.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityViewVO {

	private String description = "";
	private String displayName = "";
	private String entityID = "";
	/**
	 * sortField and sortRule are stored as given. Nothing here checks that the field exists or
	 * which rule text is allowed.
	 */
	private String sortField = "";
	private String sortRule = "";
	private String sysType = "";
	private String viewName = "";
	/**
	 * viewOldName holds a second name beside viewName, and no link is kept between the two.
	 */
	private String viewOldName = "";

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
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	public String getSortRule() {
		return sortRule;
	}
	public void setSortRule(String sortRule) {
		this.sortRule = sortRule;
	}
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public String getViewOldName() {
		return viewOldName;
	}
	public void setViewOldName(String viewOldName) {
		this.viewOldName = viewOldName;
	}
}
