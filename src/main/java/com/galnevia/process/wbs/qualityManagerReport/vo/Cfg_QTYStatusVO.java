/*
 * Holds one status definition, an int id plus name, value and description strings, through plain
 * getters and setters with no other logic.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class Cfg_QTYStatusVO {

	/**
	 * Starts at 0; the String fields start empty, so their getters return null only after a setter
	 * is passed null.
	 */
	private int qtystatusid; 
	private String qtystatusname = "";
	private String qtystatusvalue= "";
	private String description= "";

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getQtystatusid() {
		return qtystatusid;
	}
	public void setQtystatusid(int qtystatusid) {
		this.qtystatusid = qtystatusid;
	}
	public String getQtystatusname() {
		return qtystatusname;
	}
	public void setQtystatusname(String qtystatusname) {
		this.qtystatusname = qtystatusname;
	}
	public String getQtystatusvalue() {
		return qtystatusvalue;
	}
	public void setQtystatusvalue(String qtystatusvalue) {
		this.qtystatusvalue = qtystatusvalue;
	}
 
   
 }
