/*
 * Pairs an entity name with a relation type string; both start empty and are set and read with no
 * checks.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationRelationVO {

	private String entityName = "";
	private String relatype = "";

	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getRelatype() {
		return relatype;
	}
	public void setRelatype(String relatype) {
		this.relatype = relatype;
	}
}
