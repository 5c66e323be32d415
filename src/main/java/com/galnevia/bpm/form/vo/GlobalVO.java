/*
 * Mutable holder of one workflow global parameter as three strings; value is kept as text whatever
 * type says, and nothing checks that the two agree.
 */
package com.galnevia.bpm.form.vo;

/**
 * 流程全局参数VO:参数名、数据类型、当前值
 */
public class GlobalVO {

	private String key;//参数名(字段名)
	private String type;//数据类型
	private String value;//当前值
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
