/*
 * Holds one configuration item's name, project id, description and the names and date of who last
 * changed it.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class CmmiCfgitemVO {
	/**
	 * Every String field starts as "", so getters return "" rather than null until a setter stores
	 * something else, null included.
	 */
	private   String   itemname  = "";
	/**
	 * projectid is an int that reads 0 until set.
	 */
	private   int  projectid ;
	private   String   description  ="";
	private   String   modifypersonname  ="";
	/**
	 * modifydate is plain text, so its format is set by the caller.
	 */
	private   String    modifydate ="";
	private   String   itempersonname = "" ;
	
	public  String   getDescription() {
		return description;
	}
	public   void   setDescription(String description) {
		this.description = description;
	}
	public   String   getItemname() {
		return itemname;
	}
	public   void    setItemname(String itemname) {
		this.itemname = itemname;
	}
	
	public   String  getModifydate() {
		return modifydate;
	}
	public   void    setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public   String    getModifypersonname() {
		return modifypersonname;
	}
	public  void    setModifypersonname(String modifypersonname) {
		this.modifypersonname = modifypersonname;
	}
	public  int  getProjectid() {
		return projectid;
	}
	public   void   setProjectid(int projectid) {
		this.projectid = projectid;
	}
	public   String  getItempersonname() {
		return itempersonname;
	}
	public   void   setItempersonname(String itempersonname) {
		this.itempersonname = itempersonname;
	}
	
	
	
	
}
