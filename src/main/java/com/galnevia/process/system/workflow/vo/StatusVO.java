/*
 * A mutable status record made of two strings and three ints; the ints default to 0 and the
 * strings to empty.
 */
package com.galnevia.process.system.workflow.vo;

public class StatusVO {

	private String description = "";
	/**
	 * ChangeDAO.closedStatus treats a status whose flag equals 2 as closed and collects its
	 * statid.
	 */
	private int flag = 0;
	private int objectid = 0;
	private int statid = 0;
	private String statname = "";

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getObjectid() {
		return objectid;
	}
	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}
	public int getStatid() {
		return statid;
	}
	public void setStatid(int statid) {
		this.statid = statid;
	}
	public String getStatname() {
		return statname;
	}
	public void setStatname(String statname) {
		this.statname = statname;
	}
}
