/*
 * Holds one workflow transition: its id, name, description and delete flag, the start and arrival
 * node ids with their display names, a type name, an action string and a list of types, each
 * private field with a getter and setter. Integer fields start at 0, strings at "" and the list
 * empty, so getters return no null until a setter stores one.
 */
package com.galnevia.process.system.workflow.vo;

import java.util.ArrayList;

public class VariVO {
	

	private int objectid=0;
	private int variid=0;
	private String variname="";
	private String description="";
	private int delflag=0;
	private int startstatid=0;
	private int arrivestatid=0;
	private String startstatName="";//节点名称
	private String arrivestatName="";//节点名称
	private String typeName="";
	/**
	 * A plain string set by callers; VariDAO reads the action class name from the database itself
	 * and does not use this field.
	 */
	private String variAction="";
	/**
	 * setTypelist stores the caller's list reference without copying, and getTypelist returns the
	 * same object, so changes made through either are shared.
	 */
	private  ArrayList typelist = new ArrayList();
	
	public int getArrivestatid() {
		return arrivestatid;
	}
	public void setArrivestatid(int arrivestatid) {
		this.arrivestatid = arrivestatid;
	}
	public String getArrivestatName() {
		return arrivestatName;
	}
	public void setArrivestatName(String arrivestatName) {
		this.arrivestatName = arrivestatName;
	}
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getObjectid() {
		return objectid;
	}
	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}
	public int getStartstatid() {
		return startstatid;
	}
	public void setStartstatid(int startstatid) {
		this.startstatid = startstatid;
	}
	public String getStartstatName() {
		return startstatName;
	}
	public void setStartstatName(String startstatName) {
		this.startstatName = startstatName;
	}
	public ArrayList getTypelist() {
		return typelist;
	}
	public void setTypelist(ArrayList typelist) {
		this.typelist = typelist;
	}
	public int getVariid() {
		return variid;
	}
	public void setVariid(int variid) {
		this.variid = variid;
	}
	public String getVariname() {
		return variname;
	}
	public void setVariname(String variname) {
		this.variname = variname;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getVariAction() {
		return variAction;
	}
	public void setVariAction(String variAction) {
		this.variAction = variAction;
	}
	
	
	
	
}
