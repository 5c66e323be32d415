/*
 * Holds one user's panel settings, keyed by user id and object type, with filter, sort and timing
 * strings that are all stored exactly as given.
 */
package com.galnevia.process.mywork.bean;

/**
 * 用户面板设置（userpanel）
 */
public class Userpanel {
	private int userid;
	private String objtype;
	private String filter;
	private String sort;
	private String timing;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	/** The table's column name, as UserpanelDAO.getUserpanel copies a row in by its columns. */
	public void setObjecttype(String objecttype) {
		// This writes the same field as setObjtype, so whichever setter runs last decides what
		// getObjtype returns. There is no matching getObjecttype.
		this.objtype = objecttype;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}
}
