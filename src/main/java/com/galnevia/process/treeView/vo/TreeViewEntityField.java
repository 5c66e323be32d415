/*
 * Maps one display column to a field of one entity: a long row id, the entity id, field name,
 * labels and an int type. Numbers default to 0 and strings to null.
 */
package com.galnevia.process.treeView.vo;

/**
 * 显示列在某个实体里对应的字段（TREEVIEW_ENTITYFIELD、PHASE_ENTITYFIELD，或FIELD_SEL里可选的字段）
 */
public class TreeViewEntityField {
	private long entityFieldId;
	/**
	 * An int, so it boxes directly to the Integer keys of TreeViewShowColumn.columns.
	 */
	private int entityID;
	private String fieldName;
	private String displayName;
	private int fieldType;
	private String appointName;
	public long getEntityFieldId() {
		return entityFieldId;
	}
	public void setEntityFieldId(long entityFieldId) {
		this.entityFieldId = entityFieldId;
	}
	public int getEntityID() {
		return entityID;
	}
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getFieldType() {
		return fieldType;
	}
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	public String getAppointName() {
		return appointName;
	}
	public void setAppointName(String appointName) {
		this.appointName = appointName;
	}
}
