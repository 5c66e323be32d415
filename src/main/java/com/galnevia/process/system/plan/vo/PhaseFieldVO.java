/*
 * Holds one field's description: an internal name, a label for display and one for a tree view,
 * and three numeric codes (sysType, dataType, entityID), defaulting to 0 or an empty string.
 */
package com.galnevia.process.system.plan.vo;

public class PhaseFieldVO {

	private String displayName = "";
	private String name = "";
	/**
	 * The int codes default to 0, so an unset value cannot be told apart from an explicit 0.
	 */
	private int sysType = 0;
	private String treeViewName = "";
	private int dataType = 0;
	private int entityID = 0;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSysType() {
		return sysType;
	}
	public void setSysType(int sysType) {
		this.sysType = sysType;
	}
	public String getTreeViewName() {
		return treeViewName;
	}
	public void setTreeViewName(String treeViewName) {
		this.treeViewName = treeViewName;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public int getEntityID() {
		return entityID;
	}
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
}
