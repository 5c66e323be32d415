/*
 * A plain bean carrying one state's executor: the state id and name, a user id and name, a group
 * id, and a selection type meant to hold one of the SELTYPE constants. Numeric fields start at 0
 * and strings at null. setSeltype accepts any int.
 */
package com.galnevia.workflow.vo;

/**
 * 状态执行人:某状态下由谁执行(指定用户、可选用户或用户组)
 */
public class StatUserExecVO {

	/** 执行人已指定,不需选择 */
	public static final int SELTYPE_UNSEL = 0;
	/** 从用户中选择 */
	public static final int SELTYPE_USER = 1;
	/** 从用户组中选择 */
	public static final int SELTYPE_GROUP = 2;

	private int statid;
	private String statname;
	private int userid;
	private String username;
	private int groupid;
	private int seltype;
	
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
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public int getSeltype() {
		return seltype;
	}
	public void setSeltype(int seltype) {
		this.seltype = seltype;
	}
}
