/*
 * Pairs a relation object's key with its display name, both plain strings behind unchecked getters
 * and setters.
 */
package com.galnevia.process.finance.vo;

public class RelationObjectVO {
	private String objectid;//主键
    private String relationname;//名称

	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	public String getRelationname() {
		return relationname;
	}
	public void setRelationname(String relationname) {
		this.relationname = relationname;
	}
	
}
