/*
 * Bean with private fields and plain getters and setters for a stat definition: its id, entity,
 * name, and the initial user id and type with three int flags. Each getter returns what the
 * matching setter last stored. The int fields start at zero until set.
 */
package com.galnevia.workflow.vo;

public class StatUserDefVO {

	private int statid;
	private int entityid;
	
	/**
	 * Unlike the empty-string defaults of the public-field holders in this package, statname
	 * starts as null.
	 */
	private String statname;
	
	private int inituserid;
	private int initusertype;
	private int	inituserflag;
	private int lastuserflag;
	private int startsetflag;
	
	public int getEntityid() {
		return entityid;
	}
	public void setEntityid(int entityid) {
		this.entityid = entityid;
	}
	public int getInituserflag() {
		return inituserflag;
	}
	public void setInituserflag(int inituserflag) {
		this.inituserflag = inituserflag;
	}
	public int getInituserid() {
		return inituserid;
	}
	public void setInituserid(int inituserid) {
		this.inituserid = inituserid;
	}
	public int getInitusertype() {
		return initusertype;
	}
	public void setInitusertype(int initusertype) {
		this.initusertype = initusertype;
	}
	public int getLastuserflag() {
		return lastuserflag;
	}
	public void setLastuserflag(int lastuserflag) {
		this.lastuserflag = lastuserflag;
	}
	public int getStartsetflag() {
		return startsetflag;
	}
	public void setStartsetflag(int startsetflag) {
		this.startsetflag = startsetflag;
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
