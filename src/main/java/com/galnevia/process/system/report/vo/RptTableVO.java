/*
 * Holds table output settings: a sum flag, a row cap, and ordered field lists for display, sorting
 * and grouping.
 */
package com.galnevia.process.system.report.vo;

import java.util.LinkedList;

/**
 * 表格字段
 */

public class RptTableVO {
	/**
	 * 是否求和 0、不求和 1求和
	 */
	private int showSum;
	/**
	 * 最多显示的 数据 0不限制
	 */
	private int count;
	/**
	 * 显示的 字段 列表
	 */
	private LinkedList<RptEntityFieldVO>viewList;
	/**
	 * 排序的字段 列表
	 */
	private LinkedList<RptEntityFieldVO>sortList;
	/**
	 * 分组的字段 列表
	 */
	private LinkedList<RptEntityFieldVO>groupList;
	
	public RptTableVO()
	{
		// Starts at -1, which matches neither the 0 nor the 1 documented for showSum until
		// setShowSum is called.
		showSum = -1;
		count = 0;
	}
	
	public int getShowSum() {
		return showSum;
	}
	public void setShowSum(int showSum) {
		this.showSum = showSum;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * The constructor does not create the three lists, so each getter returns null until its
	 * setter runs.
	 */
	public LinkedList<RptEntityFieldVO> getViewList() {
		return viewList;
	}
	public void setViewList(LinkedList<RptEntityFieldVO> viewList) {
		this.viewList = viewList;
	}
	public LinkedList<RptEntityFieldVO> getSortList() {
		return sortList;
	}
	public void setSortList(LinkedList<RptEntityFieldVO> sortList) {
		this.sortList = sortList;
	}
	public LinkedList<RptEntityFieldVO> getGroupList() {
		return groupList;
	}
	public void setGroupList(LinkedList<RptEntityFieldVO> groupList) {
		this.groupList = groupList;
	}
	
	
}
