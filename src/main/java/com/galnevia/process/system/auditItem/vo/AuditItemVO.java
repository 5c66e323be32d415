/*
 * Holds one audit item whose String fields start as empty strings and whose int fields start at 0,
 * so its getters return null only if a setter was given null.
 */
package com.galnevia.process.system.auditItem.vo;

public class AuditItemVO {

	private String description = "";
	private String impitem = "";
	private String itemname = "";
	/**
	 * parentsupitemid and supitemid are plain ints; nothing here checks that the parent id refers
	 * to an existing item or differs from the item's own id.
	 */
	private int parentsupitemid = 0;
	private String sequencekey = "";
	private int supitemid = 0;
	private int delFlag = 0;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImpitem() {
		return impitem;
	}
	public void setImpitem(String impitem) {
		this.impitem = impitem;
	}
	public String getItemname() {
		return itemname;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public int getParentsupitemid() {
		return parentsupitemid;
	}
	public void setParentsupitemid(int parentsupitemid) {
		this.parentsupitemid = parentsupitemid;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public int getSupitemid() {
		return supitemid;
	}
	public void setSupitemid(int supitemid) {
		this.supitemid = supitemid;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
}
