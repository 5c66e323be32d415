/*
 * Holds one conversion configuration as a plain mutable bean. Every field has a getter and setter
 * that store and return the value unchanged, with no validation or derived state. Strings default
 * to empty, so unset fields read as "" rather than null.
 */
package com.galnevia.process.system.flow.vo;

public class ProcessConvertVO {
	private int convertID = 0;

	private String objectName = "";

	/**
	 * objectType and objType are separate fields with their own accessors, and setting one leaves
	 * the other untouched.
	 */
	private int objectType = 0;
	
	private String objTypeName = "";
	public String getObjTypeName() {
		return objTypeName;
	}

	public void setObjTypeName(String objTypeName) {
		this.objTypeName = objTypeName;
	}

	private String objTableName = "";

	/**
	 * Defaults to 1, unlike the other int fields here, which start at 0.
	 */
	private int objType = 1; //0-附表  1--其他  2--关联对象

	/**
	 * type and typeName are held independently, so changing one does not update the other.
	 */
	private int type = 0;
	private int optType=0;
	public int getOptType() {
		return optType;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	private String typeName = "";
	private int relatedObject=0;
	
	private String sequenceKey="";


	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getConvertID() {
		return convertID;
	}

	public void setConvertID(int convertID) {
		this.convertID = convertID;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getObjTableName() {
		return objTableName;
	}

	public void setObjTableName(String objTableName) {
		this.objTableName = objTableName;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	private String description="";
	
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	public int getRelatedObject() {
		return relatedObject;
	}

	public void setRelatedObject(int relatedObject) {
		this.relatedObject = relatedObject;
	}

	public String getSequenceKey() {
		return sequenceKey;
	}

	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
}
