/*
 * Holds one work item field value. importExcel fills it for every column outside the five fixed
 * form fields, with the converted value text plus the datatype and systype taken from the work
 * item configuration (both 0 when the field is unknown).
 */
package com.galnevia.process.mywork.vo;

/**
 * 工作项字段值
 */
public class WorkItemFieldVO {
	private String name;
	private String value;
	private int dataType;
	private int systype;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getSystype() {
		return systype;
	}

	public void setSystype(int systype) {
		this.systype = systype;
	}
}
