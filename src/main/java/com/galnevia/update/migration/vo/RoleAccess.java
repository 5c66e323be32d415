/*
 * Carries one component access setting for a role. The constructor fixes the component id and the
 * access level. The role, the modifying person and the modification date stay null until their
 * setters are called. Role.addAccess files each record by its component id.
 */
package com.galnevia.update.migration.vo;

import java.util.Date;

public class RoleAccess {

	private java.lang.Integer roleId		= null;
	private java.lang.Integer modifyPerson  = null;
	private java.util.Date modifyDate	    = null;
	
	private java.lang.Integer componentId = null;
	private java.lang.Integer accessLeval = null;
	
	/**
	 * The int arguments are autoboxed, so a record built here never starts with a null component
	 * id or access level.
	 */
	public RoleAccess(int componentId, int accessLeval){
		this.componentId = componentId;
		this.accessLeval = accessLeval;
	}
	public java.lang.Integer getComponentId() {
		return componentId;
	}
	public void setComponentId(java.lang.Integer componentId) {
		this.componentId = componentId;
	}
	public java.lang.Integer getAccessLeval() {
		return accessLeval;
	}
	public void setAccessLeval(java.lang.Integer accessLeval) {
		this.accessLeval = accessLeval;
	}
	public java.lang.Integer getRoleId() {
		return roleId;
	}
	public void setRoleId(java.lang.Integer roleId) {
		this.roleId = roleId;
	}
	public java.lang.Integer getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(java.lang.Integer modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public java.util.Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(java.util.Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	
	
}
