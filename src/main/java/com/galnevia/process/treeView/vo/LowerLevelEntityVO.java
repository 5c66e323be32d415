/*
 * Mutable holder with no logic: its fields are read and written only through paired getters and
 * setters, which store and return references exactly as given.
 */
package com.galnevia.process.treeView.vo;

import java.util.LinkedList;

public class LowerLevelEntityVO {
	private long id;
	private long parentId;
	private int pentityID;
	private String parentName;
	/**
	 * oneselfLevel, relationID and fluctuateRelationID share names with fields of
	 * TreeViewEntityLevel, and here they are plain ints defaulting to 0.
	 */
	private int oneselfLevel;
	private int relationID;
	private int fluctuateRelationID;
	private int entityID;
	private String entityName;
	/**
	 * This field and lowerLevelList have no initial value and stay null until their setters are
	 * called.
	 */
	private String lowerLevelEntityStr;
	private LinkedList<ParaVO> lowerLevelList;
	public int getOneselfLevel() {
		return oneselfLevel;
	}
	public void setOneselfLevel(int oneselfLevel) {
		this.oneselfLevel = oneselfLevel;
	}
	public int getRelationID() {
		return relationID;
	}
	public void setRelationID(int relationID) {
		this.relationID = relationID;
	}
	public int getFluctuateRelationID() {
		return fluctuateRelationID;
	}
	public void setFluctuateRelationID(int fluctuateRelationID) {
		this.fluctuateRelationID = fluctuateRelationID;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public int getPentityID() {
		return pentityID;
	}
	public void setPentityID(int pentityID) {
		this.pentityID = pentityID;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public int getEntityID() {
		return entityID;
	}
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getLowerLevelEntityStr() {
		return lowerLevelEntityStr;
	}
	public void setLowerLevelEntityStr(String lowerLevelEntityStr) {
		this.lowerLevelEntityStr = lowerLevelEntityStr;
	}
	/**
	 * Returns this same list rather than a copy, so changes made through it show in this object.
	 */
	public LinkedList<ParaVO> getLowerLevelList() {
		return lowerLevelList;
	}
	public void setLowerLevelList(LinkedList<ParaVO> lowerLevelList) {
		this.lowerLevelList = lowerLevelList;
	}
}
