/*
 * Holds one row of obj_index_cfg as read by SysIndicatorDataDAO.getSysIndexs: sort and index ids
 * and names, the source id and name, and the flag. updateSysIndexs writes the flag, 1 for selected
 * entries and 0 otherwise. projecttype and indexlist are not filled by that DAO.
 */
package com.galnevia.process.system.indicator.vo;

import java.util.ArrayList;

public class SysIndexVO {

	private int sorttype;
	private String sortname;

	private String indexname;

	private int indextype;

	private int source;

	private String sourcename;

	private int projecttype;

	private int flag;

	/**
	 * Unlike the other fields it is package-private and starts as an empty list; setIndexlist
	 * replaces it.
	 */
	ArrayList indexlist = new ArrayList();

	public SysIndexVO() {
	}

	public String getIndexname() {
		return indexname;
	}

	public void setIndexname(String indexname) {
		this.indexname = indexname;
	}

	public int getIndextype() {
		return indextype;
	}

	public void setIndextype(int indextype) {
		this.indextype = indextype;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public int getSorttype() {
		return sorttype;
	}

	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public ArrayList getIndexlist() {
		return indexlist;
	}

	public void setIndexlist(ArrayList indexlist) {
		this.indexlist = indexlist;
	}

	public int getProjecttype() {
		return projecttype;
	}

	public void setProjecttype(int projecttype) {
		this.projecttype = projecttype;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

}
