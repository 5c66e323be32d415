/*
 * Pairs a field name with its value as text, tagged with an object type string; all three start
 * empty.
 */
package com.galnevia.process.system.ucm.vo;

public class VPFieldVO {

	private String fieldname = "";
	/**
	 * Values of every kind are held as a String, so any conversion falls to the reader.
	 */
	private String fieldvalue = "";
	private String objecttype = "";

	public String getFieldname() {
		return fieldname;
	}
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}
	public String getFieldvalue() {
		return fieldvalue;
	}
	public void setFieldvalue(String fieldvalue) {
		this.fieldvalue = fieldvalue;
	}
	public String getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}
}
