/*
 * Stores a single PERIOD value, default "2", for callers to read through getCondition. It adds no
 * filter, since both makeSQL methods return an empty string.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class TimescaleCondition implements ICondition {
	//conditions
	public static final String COND_PERIOD = "PERIOD"; // Period condition type

	//default
	private static final String DEFAULT_PERIOD = "2";
	
	//condition data
	private String periodlist = DEFAULT_PERIOD;
	
	public TimescaleCondition() {
		super();		
		//initial default
	}

	/**
	 * Any other name is ignored, and a non-String value throws ClassCastException.
	 */
	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_PERIOD)) {
			periodlist = (String) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_PERIOD)) {
			return periodlist;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_PERIOD)) {
			return DEFAULT_PERIOD;
		}else {
			return null;
		}
	}
	
	public String makeSQL() {
		return "";
	}

	public String makeSQL(String name, String alias) {
		return "";
	}

}
