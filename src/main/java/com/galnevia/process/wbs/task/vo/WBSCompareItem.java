/*
 * Holds a time and a date type, matches items by time alone, and turns the date type into a SQL
 * field word.
 */
package com.galnevia.process.wbs.task.vo;

public class WBSCompareItem {
	public long time;
	public int datetype;
	/**
	 * Ignores datetype, so a plan and an actual item with equal time match.
	 */
	public boolean isSameBase(WBSCompareItem oitem) {
		return oitem.time == this.time;
	}
	public static final int DATE_PLAN = 0;
	public static final int DATE_FORECAST = 1;
	public static final int DATE_ACTUAL = 2;
	public boolean isCurrent() {
		// A time of 0 marks the current item.
		return (0 == time);
	}
	public long getTime() {
		return time;
	}
	public String getSQLString() {
		// Any datetype other than 0, 1 or 2 keeps this FORECAST default.
		String field = "FORECAST";
		switch (this.datetype) {
			case DATE_PLAN:
				field = "PLAN";
				break;
			case DATE_FORECAST:
				field = "FORECAST";
				break;
			case DATE_ACTUAL:
				field = "ACTUAL";
				break;
		}
		return field;
	}


}
