/*
 * Holds project report filters set by name and turns them into a SQL WHERE fragment over a table
 * aliased base. Values start at their defaults; addCondition overwrites them, getCondition reads
 * them back and getDefaultCondition returns each starting value, all matching names
 * case-insensitively. makeSQL joins every filter that is set with and, while makeSQL(name, alias)
 * renders one filter against a column the caller chooses.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class ProjectCondition implements ICondition {
	//conditions
	public static final String COND_ID = "ID"; // Object condition type
	public static final String COND_TYPE = "TYPE"; // Object List condition type
	public static final String COND_STAT = "STAT"; // Object State condition type
	public static final String COND_NAME = "NAME"; // Object Name condition type
	public static final String COND_CODE = "CODE"; // Object Code condition type
	public static final String COND_DEPT = "DEPT"; // Object Department condition type

	//default
	private static final String DEFAULT_TYPE = "";
	/**
	 * The default "3" matches neither "1" nor "2", so a fresh object adds no status clause.
	 */
	private static final String DEFAULT_STAT = "3";
	/**
	 * -1 fails the id > 0 test in both makeSQL methods, so no id clause is written until a
	 * positive id is set.
	 */
	private static final int DEFAULT_ID = -1;
	private static final String DEFAULT_NAME = "";
	private static final String DEFAULT_CODE = "";
	
	//condition data
	private String typelist = DEFAULT_TYPE;
	private String statlist = DEFAULT_STAT;
	private int id = DEFAULT_ID;
	private String pjname = DEFAULT_NAME;
	private String code = DEFAULT_CODE;
	/**
	 * Null means no department filter, but getDefaultCondition hands out a new DeptCondition for
	 * DEPT instead.
	 */
	private DeptCondition dept = null;
	
	public ProjectCondition() {
		super();		
		//initial default
		dept = null;
	}

	/**
	 * Each value is cast to the type its key expects, so a wrong type throws ClassCastException
	 * and a null ID throws on intValue. Unknown names are ignored.
	 */
	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			typelist = (String) value;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			statlist = (String) value;
		}else if( name.equalsIgnoreCase(COND_ID)) {
			id = ((Integer)value).intValue();
		}else if( name.equalsIgnoreCase(COND_NAME)) {
			pjname = (String) value;
		}else if( name.equalsIgnoreCase(COND_CODE)) {
			code = (String) value;
		}else if( name.equalsIgnoreCase(COND_DEPT)) {
			dept = (DeptCondition) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			return typelist;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			return statlist;
		}else if( name.equalsIgnoreCase(COND_ID)) {
			return id;
		}else if( name.equalsIgnoreCase(COND_NAME)) {
			return pjname;
		}else if( name.equalsIgnoreCase(COND_CODE)) {
			return code;
		}else if( name.equalsIgnoreCase(COND_DEPT)) {
			return dept;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			return DEFAULT_TYPE;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			return DEFAULT_STAT;
		}else if( name.equalsIgnoreCase(COND_ID)) {
			return DEFAULT_ID;
		}else if( name.equalsIgnoreCase(COND_NAME)) {
			return DEFAULT_NAME;
		}else if( name.equalsIgnoreCase(COND_CODE)) {
			return DEFAULT_CODE;
		}else if( name.equalsIgnoreCase(COND_DEPT)) {
			return new DeptCondition();
		}else {
			return null;
		}
	}
	
	public String makeSQL() {
		StringBuffer sql = new StringBuffer();
		
		//builds Condition Structure
		String types = toIdList(typelist);
		// If no numeric item survives toIdList, no type clause is written and the status clause
		// needs no leading and.
		if( types.length() > 0 ) {
			sql.append(" base.projectstatusid in (").append(types).append(") ");
			if( statlist.equalsIgnoreCase("1") || statlist.equalsIgnoreCase("2") )
				sql.append(" and ");
		}
		
		if( statlist.equalsIgnoreCase("1") )
			sql.append(" base.currentstatus not in (select ws.statid from workprocess_stat ws where ws.objectid = 1 and ws.delflag = 0 and ws.flag = 2)");	//Active
		else if( statlist.equalsIgnoreCase("2") )
			sql.append(" base.currentstatus in (select ws.statid from workprocess_stat ws where ws.objectid = 1 and ws.delflag = 0 and ws.flag = 2)");		//Inactive
		
		if( id > 0 ) {
			// Each later clause adds and only when the buffer already has text, so the fragment
			// never starts with and. Example: only id 7 and name "A" set gives " base.projectid=7
			// and  base.projectname like '%A%'".
			if( sql.length() > 0 ) sql.append(" and ");
			sql.append(" base.projectid=").append(id);
		}
		
		if( pjname.length() > 0 ) {
			if( sql.length() > 0 ) sql.append(" and ");
			// Single quotes are doubled so the value stays inside the literal: O'Neil becomes
			// '%O''Neil%'. A null name stored through addCondition makes this line throw
			// NullPointerException.
			sql.append(" base.projectname like '%").append(pjname.replace("'", "''")).append("%'");
		}
		
		if( code.length() > 0 ) {
			if( sql.length() > 0 ) sql.append(" and ");
			sql.append(" base.projectcode like '%").append(code.replace("'", "''")).append("%'");
		}

		if( dept != null ) {
			String dptcond = dept.makeSQL("", "base.departmentid");
			// The department SQL may come back empty, so and is added only when both sides have
			// text.
			if( sql.length() > 0 && dptcond.length() > 0 ) sql.append(" and ");
			sql.append(dptcond);
		}
		
		return sql.toString();
	}

	/**
	 * Only TYPE, STAT and ID are handled here; NAME, CODE, DEPT and unknown names give an empty
	 * string.
	 */
	public String makeSQL(String name, String alias) {
		StringBuffer sql = new StringBuffer();
	
		if( name.equalsIgnoreCase(COND_TYPE) ) {
			String types = toIdList(typelist);
			if( types.length() > 0 ) {
				sql.append(" ").append(alias).append(" in (").append(types).append(") ");
			}			
		}else if( name.equalsIgnoreCase(COND_STAT) ) {
			if( statlist.equalsIgnoreCase("1") )
				sql.append(" ").append(alias).append("  not in (select ws.statid from workprocess_stat ws where ws.objectid = 1 and ws.delflag = 0 and ws.flag = 2)");	//Active
			else if( statlist.equalsIgnoreCase("2") )
				sql.append(" ").append(alias).append("  in (select ws.statid from workprocess_stat ws where ws.objectid = 1 and ws.delflag = 0 and ws.flag = 2)");		//Inactive			
		}else if( name.equalsIgnoreCase(COND_ID) ) {
			if( id > 0 ) {
			sql.append(alias).append("=").append(id);
			}
		}
		
		return sql.toString();
	}

	/**
	 * Splits on commas, trims each item and keeps only optionally signed integers, so "3, x ,-4"
	 * becomes "3,-4" and an empty list stays empty.
	 */
	private static String toIdList(String list) {
		StringBuffer sb = new StringBuffer();
		String[] items = list.split(",");
		for( int i = 0; i < items.length; i++ ) {
			String item = items[i].trim();
			if( item.matches("-?\\d+") ) {
				if( sb.length() > 0 ) sb.append(",");
				sb.append(item);
			}
		}
		return sb.toString();
	}

}
