/*
 * Describes one record type: a numeric id, a display name, the recordtype code as text, a remark
 * and a dbname string.
 */
package com.galnevia.process.system.ucm.vo;

public class UcmRecordTypeVO {

	private String dbname = "";
	private int id = 0;
	private String name = "";
	/**
	 * recordtype is text; UcmRecordVO carries a field of the same name, with recordtypename as its
	 * label.
	 */
	private String recordtype = "";
	private String remark = "";

	public String getDbname() {
		return dbname;
	}
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}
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
	public String getRecordtype() {
		return recordtype;
	}
	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
