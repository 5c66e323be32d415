/*
 * Mutable holder for one entity level of a tree, with plain getters and setters and no logic.
 */
package com.galnevia.process.treeView.vo;

import java.util.LinkedList;

public class TreeViewEntityLevel {
	private long id;
	private long treeID;
	private int entityID;
	private long parentID;
	private String sequenceKey;
	private int oneselfLevel;	//本层次序号
	private int relationID;		//关赋助
	private int relationName;	//关赋助名称
	private int fluctuateRelationID;	//波动关系ID
	/**
	 * relList starts as an empty list, so getRelList is non-null unless setRelList was given null;
	 * the getter hands out this same list, so additions through it change this object.
	 */
	private LinkedList<ParaVO> relList=new LinkedList<ParaVO>();
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTreeID() {
		return treeID;
	}
	public void setTreeID(long treeID) {
		this.treeID = treeID;
	}
	public int getEntityID() {
		return entityID;
	}
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	public long getParentID() {
		return parentID;
	}
	public void setParentID(long parentID) {
		this.parentID = parentID;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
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
	public int getRelationName() {
		return relationName;
	}
	public void setRelationName(int relationName) {
		this.relationName = relationName;
	}
	public int getFluctuateRelationID() {
		return fluctuateRelationID;
	}
	public void setFluctuateRelationID(int fluctuateRelationID) {
		this.fluctuateRelationID = fluctuateRelationID;
	}
	public LinkedList<ParaVO> getRelList() {
		return relList;
	}
	/**
	 * Replaces the stored reference without copying the given list.
	 */
	public void setRelList(LinkedList<ParaVO> relList) {
		this.relList = relList;
	}
	
}
