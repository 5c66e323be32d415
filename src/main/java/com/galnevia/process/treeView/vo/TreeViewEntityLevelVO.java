/*
 * Node of an in-memory tree of entity levels: childList holds direct children, and posterity maps
 * ids to every node registered below this one at any depth. addChild appends a child and registers
 * it here and in each ancestor's posterity by following parentLevel. For that reason parentLevel
 * must be set on a node before children are added to it. Neither addChild nor removeChildById
 * changes any node's parentLevel, so callers wire it.
 */
package com.galnevia.process.treeView.vo;

import java.util.HashMap;
import java.util.LinkedList;

public class TreeViewEntityLevelVO{
	private long id;
	private long treeID;
	private int entityID;
	private String entityName;
	private long parentID;
	private String sequenceKey;
	private int oneselfLevel;
	private String oneselfLevelbs;//本层次序号
	private String sxlevelbs;
	private TreeViewEntityLevelVO parentLevel=null;
	private HashMap<Long,TreeViewEntityLevelVO> posterity=new HashMap<Long,TreeViewEntityLevelVO>();
	
	private LinkedList<TreeViewEntityLevelVO> childList=new LinkedList<TreeViewEntityLevelVO>();
	
	public TreeViewEntityLevelVO(){
		System.out.println();
	}
	public void addChild(TreeViewEntityLevelVO child){
		childList.add(child);
		addPosterity(child);
	}
	/**
	 * Registers only the given node, not nodes already under it; with B.parentLevel=A,
	 * B.addChild(C) puts C into B's and A's posterity, but a D already under C is not added. A
	 * later node with the same id overwrites the earlier entry.
	 */
	public void addPosterity(TreeViewEntityLevelVO sun){
		posterity.put(sun.getId(),sun);
		if(this.getParentLevel()!=null)this.getParentLevel().addPosterity(sun);
	}
	/**
	 * Returns null when no node with this id was registered below this one.
	 */
	public TreeViewEntityLevelVO getPosterity(long id){
		return posterity.get(id);
	}
	public TreeViewEntityLevelVO getParentLevel() {
		return parentLevel;
	}
	public void setParentLevel(TreeViewEntityLevelVO parentLevel) {
		this.parentLevel = parentLevel;
	}
	public HashMap<Long,TreeViewEntityLevelVO> getPosterity() {
		return posterity;
	}
	public LinkedList<TreeViewEntityLevelVO> getChildren() {
		return childList;
	}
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
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getOneselfLevelbs() {
		return oneselfLevelbs;
	}
	public void setOneselfLevelbs(String oneselfLevelbs) {
		this.oneselfLevelbs = oneselfLevelbs;
	}
	public String getSxlevelbs() {
		return sxlevelbs;
	}
	public void setSxlevelbs(String sxlevelbs) {
		this.sxlevelbs = sxlevelbs;
	}
	/**
	 * Returning right after remove stops the for-each loop from going on over the changed list,
	 * which could raise ConcurrentModificationException.
	 */
	public TreeViewEntityLevelVO removeChildById(long id){
		for(TreeViewEntityLevelVO child:this.getChildren()){
			if(child.getId()==id){
				this.getChildren().remove(child);
				// Only parentID is reset; the node keeps its parentLevel and stays in the
				// posterity maps of this node and its ancestors.
				child.setParentID(0);
				return child;
			}
		}
		// An id that is not a direct child, even one present in posterity, ends in this exception
		// rather than null.
		throw new RuntimeException("No child found!");
	}
}
