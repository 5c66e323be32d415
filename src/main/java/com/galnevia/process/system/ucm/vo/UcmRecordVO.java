/*
 * Holds one record: a numeric id, a name and a remark, its object type and record type as text,
 * and recordtypename as the record type's label.
 */
package com.galnevia.process.system.ucm.vo;

public class UcmRecordVO {

	private int id = 0;
	private String name = "";
	/**
	 * objecttype is a String here, while several other classes hold object types as an int.
	 */
	private String objecttype = "";
	private String recordtype = "";
	/**
	 * recordtypename is stored rather than looked up from recordtype, so the caller must fill both
	 * to keep them in step.
	 */
	private String recordtypename = "";
	private String remark = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}
	public String getRecordtype() {
		return recordtype;
	}
	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}
	public String getRecordtypename() {
		return recordtypename;
	}
	public void setRecordtypename(String recordtypename) {
		this.recordtypename = recordtypename;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
