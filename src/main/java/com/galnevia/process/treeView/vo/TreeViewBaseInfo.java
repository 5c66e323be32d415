/*
 * Mutable holder for one tree view's settings, with plain getters and setters and no logic.
 */
package com.galnevia.process.treeView.vo;

import com.galnevia.process.workitem.vo.WorkitemFormField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class TreeViewBaseInfo {
	private long id;
	/**
	 * The String fields start as empty strings, so their getters return null only after a setter
	 * was given null.
	 */
	private String name="";
	private int mainEntityID;
	private String mainEntityName="";
	private int showLevel;
	private String description="";
	private int viewType;
	
	/**
	 * tvel and columns start as empty objects, so they can be used before any setter call; the
	 * setters replace the reference rather than copying.
	 */
	private TreeViewEntityLevel tvel=new TreeViewEntityLevel();
	private LinkedList<TreeViewShowColumn> columns=new LinkedList<TreeViewShowColumn>();
	/**
	 * entityColumns and entityIDs have no initial value and read as null until set.
	 */
	private HashMap<Integer,ArrayList<WorkitemFormField>> entityColumns;
	private String[] entityIDs;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMainEntityID() {
		return mainEntityID;
	}
	public void setMainEntityID(int mainEntityID) {
		this.mainEntityID = mainEntityID;
	}
	public String getMainEntityName() {
		return mainEntityName;
	}
	public void setMainEntityName(String mainEntityName) {
		this.mainEntityName = mainEntityName;
	}
	public int getShowLevel() {
		return showLevel;
	}
	public void setShowLevel(int showLevel) {
		this.showLevel = showLevel;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getViewType() {
		return viewType;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	public TreeViewEntityLevel getTvel() {
		return tvel;
	}
	public void setTvel(TreeViewEntityLevel tvel) {
		this.tvel = tvel;
	}
	public LinkedList<TreeViewShowColumn> getColumns() {
		return columns;
	}
	public void setColumns(LinkedList<TreeViewShowColumn> columns) {
		this.columns = columns;
	}
	public HashMap<Integer, ArrayList<WorkitemFormField>> getEntityColumns() {
		return entityColumns;
	}
	public void setEntityColumns(
			HashMap<Integer, ArrayList<WorkitemFormField>> entityColumns) {
		this.entityColumns = entityColumns;
	}
	public String[] getEntityIDs() {
		return entityIDs;
	}
	public void setEntityIDs(String[] entityIDs) {
		this.entityIDs = entityIDs;
	}
}
