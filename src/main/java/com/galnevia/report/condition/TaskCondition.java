/*
 * Holds one task-name filter and renders it as an exists subquery over tk_baseinfo rows with
 * delflag = 0, tied to base.taskid. An empty name, the default, yields no SQL.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class TaskCondition implements ICondition {
	//conditions
	public static final String COND_TKNAME = "TKNAME"; // Task Name

	//default
	private static final String DEFAULT_TKNAME = "";
	
	//condition data
	private String tkname = DEFAULT_TKNAME;
	
	public TaskCondition() {
		super();		
		//initial default
	}

	/**
	 * Other names are ignored, and a non-String value throws ClassCastException.
	 */
	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_TKNAME)) {
			tkname = (String) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_TKNAME)) {
			return tkname;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_TKNAME)) {
			return DEFAULT_TKNAME;
		}else {
			return null;
		}
	}
	
	public String makeSQL() {
		StringBuffer sql = new StringBuffer();
		
		if( tkname.length() > 0 ) {
			
			sql.append(" exists(");
			sql.append("select tkb.taskid from tk_baseinfo tkb where tkb.delflag = 0 and (");
			if( tkname.length() > 0 ) {
				// Single quotes are doubled, so it's becomes '%it''s%'.
				sql.append(" tkb.taskname like '%").append(tkname.replace("'", "''")).append("%'");
			}
			sql.append(") and tkb.taskid=base.taskid) ");
		}
		
		return sql.toString();
	}

	/**
	 * name and alias are ignored; the result always refers to base.taskid.
	 */
	public String makeSQL(String name, String alias) {
		return makeSQL();
	}

}
