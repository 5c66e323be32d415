/*
 * Holds one guide: its id, name and description, two type codes, and an untyped list of entries.
 */
package com.galnevia.process.system.shortcut.vo;

import java.util.ArrayList;

public class GuideVO {

	private String description = "";
	private int guideid = 0;
	private String guidename = "";
	/**
	 * objtype and objecttype are distinct fields, and nothing keeps them equal.
	 */
	private int objtype = 0;
	/**
	 * A raw ArrayList created empty; its element type is not fixed here, so readers must cast what
	 * they take out.
	 */
	private ArrayList list = new ArrayList();
	private int objecttype = 0;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getGuideid() {
		return guideid;
	}
	public void setGuideid(int guideid) {
		this.guideid = guideid;
	}
	public String getGuidename() {
		return guidename;
	}
	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}
	public int getObjtype() {
		return objtype;
	}
	public void setObjtype(int objtype) {
		this.objtype = objtype;
	}
	public ArrayList getList() {
		return list;
	}
	public void setList(ArrayList list) {
		this.list = list;
	}
	public int getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(int objecttype) {
		this.objecttype = objecttype;
	}
}
