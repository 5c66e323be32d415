/*
 * Mutable bean carrying a whole field mapping for one relation: source and destination entity ids
 * and names, a main-entity flag, a rule type and class, and four arrays of field names and data
 * types. All members start null. Nothing here ties an entry in a name array to an entry in a type
 * array or checks that the arrays have equal lengths.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityRelationMappingVO {
	private String desEntityID;
	private String srcEntityID;
	private String desEntityName;
	private String srcEntityName;
	/**
	 * @Fields isMainEntity 是否是主实体 1--是 0 --不是
	 */
	private String isMainEntity;
	private String relationID;
	/**
	 * The rule type and class are strings here, while EntityRelation holds its rule types as ints,
	 * so values need converting when moved between the two.
	 */
	private String regtype;
	private String regclass;
	private String[] desEntityFieldDataType;
	private String[] desEntityFieldName;
	private String[] srcEntityFieldDataType;
	private String[] srcEntityFieldName;
	
	public String getDesEntityName() {
		return desEntityName;
	}
	public void setDesEntityName(String desEntityName) {
		this.desEntityName = desEntityName;
	}
	public String getSrcEntityName() {
		return srcEntityName;
	}
	public void setSrcEntityName(String srcEntityName) {
		this.srcEntityName = srcEntityName;
	}
	public String getDesEntityID() {
		return desEntityID;
	}
	public void setDesEntityID(String desEntityID) {
		this.desEntityID = desEntityID;
	}
	public String getSrcEntityID() {
		return srcEntityID;
	}
	public void setSrcEntityID(String srcEntityID) {
		this.srcEntityID = srcEntityID;
	}
	public String getIsMainEntity() {
		return isMainEntity;
	}
	public void setIsMainEntity(String isMainEntity) {
		this.isMainEntity = isMainEntity;
	}
	public String getRelationID() {
		return relationID;
	}
	public void setRelationID(String relationID) {
		this.relationID = relationID;
	}
	public String getRegtype() {
		return regtype;
	}
	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}
	public String getRegclass() {
		return regclass;
	}
	public void setRegclass(String regclass) {
		this.regclass = regclass;
	}
	/**
	 * Returns the stored array itself, not a copy, so writes to its elements change this bean;
	 * each array setter likewise keeps the caller's array.
	 */
	public String[] getDesEntityFieldDataType() {
		return desEntityFieldDataType;
	}
	public void setDesEntityFieldDataType(String[] desEntityFieldDataType) {
		this.desEntityFieldDataType = desEntityFieldDataType;
	}
	public String[] getDesEntityFieldName() {
		return desEntityFieldName;
	}
	public void setDesEntityFieldName(String[] desEntityFieldName) {
		this.desEntityFieldName = desEntityFieldName;
	}
	public String[] getSrcEntityFieldDataType() {
		return srcEntityFieldDataType;
	}
	public void setSrcEntityFieldDataType(String[] srcEntityFieldDataType) {
		this.srcEntityFieldDataType = srcEntityFieldDataType;
	}
	public String[] getSrcEntityFieldName() {
		return srcEntityFieldName;
	}
	public void setSrcEntityFieldName(String[] srcEntityFieldName) {
		this.srcEntityFieldName = srcEntityFieldName;
	}

}
