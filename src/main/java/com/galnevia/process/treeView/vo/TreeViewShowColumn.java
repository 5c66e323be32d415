/*
 * A column record whose scalar fields give its label, type, order key, field name and width. Its
 * columns map lets a caller find which field to read for a given entity id.
 */
package com.galnevia.process.treeView.vo;

import java.util.HashMap;

/**
 * 树图的一个显示列（TREEVIEW_SHOWFIELD、PHASE_SHOWFIELD），columns按实体ID存放此列在各实体里的字段
 */
public class TreeViewShowColumn {
	private long id;
	private String displayName;
	private int fieldType;
	/**
	 * fieldType and fieldTypeStr are set separately, and nothing keeps the text in step with the
	 * int.
	 */
	private String fieldTypeStr;
	private String sequenceKey;
	private String fieldName;
	private int width;
	/**
	 * columns stays null until setColumns is called, so calling get on a new instance's map throws
	 * NullPointerException. The map passed in is stored by reference.
	 */
	private HashMap<Integer, TreeViewEntityField> columns;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getFieldTypeStr() {
		return fieldTypeStr;
	}
	public void setFieldTypeStr(String fieldTypeStr) {
		this.fieldTypeStr = fieldTypeStr;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public HashMap<Integer, TreeViewEntityField> getColumns() {
		return columns;
	}
	public void setColumns(HashMap<Integer, TreeViewEntityField> columns) {
		this.columns = columns;
	}
}
