/*
 * Plain bean holding five string properties: a flow id, a field name, and input, display and
 * default values. Each has a matching getter and setter and no logic, so every value, the flow id
 * included, stays a string and starts null.
 */
package com.galnevia.bpm.form.vo;

public class DataModelFieldSelectVO {

	private String flowid;
	private String fieldName;
	private String inputVal;
	private String displayVal;
	private String defaultVal;
	public String getFlowid() {		return flowid;	}
	public void setFlowid(String flowid) {		this.flowid = flowid;	}
	public String getFieldName() {		return fieldName;	}
	public void setFieldName(String fieldName) {		this.fieldName = fieldName;	}
	public String getInputVal() {		return inputVal;	}
	public void setInputVal(String inputVal) {		this.inputVal = inputVal;	}
	public String getDisplayVal() {		return displayVal;	}
	public void setDisplayVal(String displayVal) {		this.displayVal = displayVal;	}
	public String getDefaultVal() {		return defaultVal;	}
	public void setDefaultVal(String defaultVal) {		this.defaultVal = defaultVal;	}
	
	
	
}
