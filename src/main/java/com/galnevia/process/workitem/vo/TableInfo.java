package com.galnevia.process.workitem.vo;

/**
 * 表单存储表
 */
public class TableInfo {
	/**
	 * Only names of tables and columns; every field starts null.
	 */
	public String maintable; // 主表（工作项实例表）
	public String fldtable; // 字段表（工作项实例字段表）

	public String mainid; // 主表唯一标识字段
	public String fldid; // 子表工作项id字段
	public String mainname; // 主表名称字段
}
