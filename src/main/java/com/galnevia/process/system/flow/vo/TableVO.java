/*
 * Carries the keys and names of one flow editor element in public string fields, all empty by
 * default.
 */
package com.galnevia.process.system.flow.vo;

public class TableVO {
	/**
	 * 元素的gosType
	 */
	public String key = "";
	/**
	 * 元素在流程编辑器中的名称
	 */
	public String typeValue = "";
	/**
	 * 元素的中文名
	 */
	public String typeName = "";
	/**
	 * 元素返回值名称
	 */
	public String retNames = "";
	/**
	 * 元素GOSType
	 */
	public String typeNameID = "";
}
