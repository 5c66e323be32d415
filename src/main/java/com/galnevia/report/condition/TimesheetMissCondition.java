/*
 * Stores a STAT value, default "1", that callers read through getCondition. Both makeSQL methods
 * return an empty string, so it never adds to the WHERE clause.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class TimesheetMissCondition implements ICondition {
	//conditions
	public static final String COND_STAT = "STAT"; // State condition type

	//default
	private static final String DEFAULT_STAT = "1";
	
	//condition data
	private String statlist = DEFAULT_STAT;
	
	public TimesheetMissCondition() {
		super();		
		//initial default
	}

	/**
	 * Names other than STAT are ignored; a non-String value throws ClassCastException.
	 */
	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_STAT)) {
			statlist = (String) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_STAT)) {
			return statlist;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_STAT)) {
			return DEFAULT_STAT;
		}else {
			return null;
		}
	}
	
	public String makeSQL() {
		return "";
	}

	public String makeSQL(String name, String alias) {
		return makeSQL();
	}

}
