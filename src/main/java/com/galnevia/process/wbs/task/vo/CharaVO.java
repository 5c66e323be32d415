/*
 * Carries one characteristic definition as plain values: its id, name, data type, mppfield,
 * mandatory flag, default value and a map. No accessor validates or converts anything.
 */
package com.galnevia.process.wbs.task.vo;

import java.util.HashMap;

public class CharaVO {
	private String mppfield;
	private String dataType;
	private String charaID;
	private String name;
	/**
	 * Kept as text rather than a boolean, so whatever string the caller sets comes back unchanged.
	 */
	private String isMandatory;
	private String defaultValue;
	/**
	 * A raw HashMap with no declared key or value types. getList returns the same instance passed
	 * to setList, so changes made through either reference are seen by the other.
	 */
	private HashMap list;


	public String getMppfield() {
		return mppfield;
	}

	public void setMppfield(String mppfield) {
		this.mppfield = mppfield;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCharaID() {
		return charaID;
	}

	public void setCharaID(String charaID) {
		this.charaID = charaID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(String isMandatory) {
		this.isMandatory = isMandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public HashMap getList() {
		return list;
	}

	public void setList(HashMap list) {
		this.list = list;
	}
}
