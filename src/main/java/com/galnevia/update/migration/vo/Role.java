/*
 * Holds one role's fields together with two maps of per-role access records: component access
 * records keyed by component id, and entity access records keyed by entity id. Records are added
 * one at a time with addAccess or addEntity. Whole maps can also be swapped in with the setters.
 * The getters hand back the map fields themselves, so the caller and the role share one map.
 * Before any setter runs, description and remark start as empty strings, delflag and principal
 * start at 0, and the other scalar fields are null.
 */
package com.galnevia.update.migration.vo;

import com.galnevia.process.org.vo.EntityAccess;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Role {

private java.lang.Integer 	roleId					= null;
private java.lang.String 	roleName				= null;
private java.lang.String    description				=  "";	
private java.lang.Integer  	roletypeId				= null;	
private java.lang.Integer 	systemrole 				= null;		
private java.lang.String 	remark					= "";	
private java.lang.Integer 	namedRole 				= null;			
private java.lang.Integer 	isMandtory 				= null;		
private java.lang.Integer 	modifypersonId 			= null;						
private java.util.Date 		modifyDate				= null;		
private int					delflag					= 0;
private java.lang.Integer   principal				= 0;

/**
 * Filled by addAccess, with the component id as key; LinkedHashMap iterates in the order the keys
 * were first inserted.
 */
private Map roleAccess = new LinkedHashMap();

/**
 * Filled by addEntity, with the entity id as key; it keeps insertion order in the same way as
 * roleAccess.
 */
private Map entityAccess = new LinkedHashMap();

public java.lang.Integer getRoleId() {
	return roleId;
}
public void setRoleId(java.lang.Integer roleId) {
	this.roleId = roleId;
}
public java.lang.String getRoleName() {
	return roleName;
}
public void setRoleName(java.lang.String roleName) {
	this.roleName = roleName;
}

public java.lang.String getDescription() {
	return description;
}
public void setDescription(java.lang.String description) {
	this.description = description;
}
public java.lang.Integer getRoletypeId() {
	return roletypeId;
}
public void setRoletypeId(java.lang.Integer roletypeId) {
	this.roletypeId = roletypeId;
}
public java.lang.Integer getSystemrole() {
	return systemrole;
}
public void setSystemrole(java.lang.Integer systemrole) {
	this.systemrole = systemrole;
}
public java.lang.String getRemark() {
	return remark;
}
public void setRemark(java.lang.String remark) {
	this.remark = remark;
}
public java.lang.Integer getNamedRole() {
	return namedRole;
}
public void setNamedRole(java.lang.Integer namedRole) {
	this.namedRole = namedRole;
}
public java.lang.Integer getIsMandtory() {
	return isMandtory;
}
public void setIsMandtory(java.lang.Integer isMandtory) {
	this.isMandtory = isMandtory;
}
public java.lang.Integer getModifypersonId() {
	return modifypersonId;
}
public void setModifypersonId(java.lang.Integer modifypersonId) {
	this.modifypersonId = modifypersonId;
}
public java.util.Date getModifyDate() {
	return modifyDate;
}
public void setModifyDate(java.util.Date modifyDate) {
	this.modifyDate = modifyDate;
}
public int getDelflag() {
	return delflag;
}
public void setDelflag(int delflag) {
	this.delflag = delflag;
}
public java.lang.Integer getPrincipal() {
	return principal;
}
public void setPrincipal(java.lang.Integer principal) {
	this.principal = principal;
}
public Map getRoleAccess() {
	return roleAccess;
}
/**
 * After this call, addAccess writes into the supplied map rather than the one created with the
 * role.
 */
public void setRoleAccess(Map roleAccess) {
	this.roleAccess = roleAccess;
}

/**
 * A second record with an equal component id replaces the first, and the key keeps its original
 * position; the record must be non-null because its id is read.
 */
public void addAccess(RoleAccess record){
	this.roleAccess.put(record.getComponentId(),record);
}
public Map getEntityAccess() {
	return entityAccess;
}
public void setEntityAccess(Map entityAccess) {
	this.entityAccess = entityAccess;
}
/**
 * Keyed by the record's entity id, so a duplicate id overwrites the earlier entry without changing
 * the order.
 */
public void addEntity(EntityAccess record){
	this.entityAccess.put(record.getEntityId(),record);
}

}
