/*
 * Holds a count, a date type code and a list of entity field descriptions used for sorting.
 */
package com.galnevia.process.system.report.vo;

import java.util.LinkedList;

public class RptGanttChartVO {

	private int count = 0;
	private int dateType = 0;
	/**
	 * Left null until it is set; no list is created here.
	 */
	private LinkedList<RptEntityFieldVO> sortList;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getDateType() {
		return dateType;
	}
	public void setDateType(int dateType) {
		this.dateType = dateType;
	}
	public LinkedList<RptEntityFieldVO> getSortList() {
		return sortList;
	}
	public void setSortList(LinkedList<RptEntityFieldVO> sortList) {
		this.sortList = sortList;
	}
}
