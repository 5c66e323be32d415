/*
 * Mutable bean pairing one source-entity field with one destination-entity field, each given by
 * name and type, within the relation named by relationID. All six properties are strings left null
 * until set, so a mapping is complete only after both sides are filled.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityMappingFieldVO {
	/**
	 * @Fields isMainEntity 是否是主实体 1--是 0 --不是
	 */
	private String isMainEntity;
	private String relationID;
	private String srcEntityFieldName;
	/**
	 * Field types are free text; nothing here checks that the source and destination types match.
	 */
	private String srcEntityFieldType;
	private String desEntityFieldName;
	private String desEntityFieldType;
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
	public String getSrcEntityFieldName() {
		return srcEntityFieldName;
	}
	public void setSrcEntityFieldName(String srcEntityFieldName) {
		this.srcEntityFieldName = srcEntityFieldName;
	}
	public String getSrcEntityFieldType() {
		return srcEntityFieldType;
	}
	public void setSrcEntityFieldType(String srcEntityFieldType) {
		this.srcEntityFieldType = srcEntityFieldType;
	}
	public String getDesEntityFieldName() {
		return desEntityFieldName;
	}
	public void setDesEntityFieldName(String desEntityFieldName) {
		this.desEntityFieldName = desEntityFieldName;
	}
	public String getDesEntityFieldType() {
		return desEntityFieldType;
	}
	public void setDesEntityFieldType(String desEntityFieldType) {
		this.desEntityFieldType = desEntityFieldType;
	}
	
}
