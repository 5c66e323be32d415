/*
 * Holds resource filters for name, code, type list and department, and renders them as one
 * correlated exists subquery on org_userinfo rows with delflag = 0, tied to base.userid. Filters
 * are stored, read back and defaulted by case-insensitive name. The single-filter makeSQL(name,
 * alias) ties the subquery to a column the caller gives instead.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class ResCondition implements ICondition {
	//conditions
	public static final String COND_RESNAME = "RESNAME"; // Resource Name
	public static final String COND_RESTYPE = "RESTYPE"; // Resource Type
	public static final String COND_RESCODE = "RESCODE"; // Resource Code
	public static final String COND_RESDEPT = "RESDEPT"; // Resource Department

	//default
	private static final String DEFAULT_RESNAME = "";
	private static final String DEFAULT_RESCODE = "";
	private static final String DEFAULT_RESTYPE = "";
	
	//condition data
	private String resname = DEFAULT_RESNAME;
	private String rescode = DEFAULT_RESCODE;
	private String restype = DEFAULT_RESTYPE;
	/**
	 * Null means no department filter; getDefaultCondition returns a new DeptCondition for
	 * RESDEPT.
	 */
	private DeptCondition dept = null;
	
	public ResCondition() {		
		//initial default
		dept = null;
	}

	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_RESNAME)) {
			resname = (String) value;
		}else if( name.equalsIgnoreCase(COND_RESDEPT)) {
			dept = (DeptCondition) value;
		}else if( name.equalsIgnoreCase(COND_RESCODE)) {
			rescode = (String) value;
		}else if( name.equalsIgnoreCase(COND_RESTYPE)) {
			restype = (String) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_RESNAME)) {
			return resname;
		}else if( name.equalsIgnoreCase(COND_RESDEPT)) {
			return dept;
		}else if( name.equalsIgnoreCase(COND_RESCODE)) {
			return rescode;
		}else if( name.equalsIgnoreCase(COND_RESTYPE)) {
			return restype;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_RESNAME)) {
			return DEFAULT_RESNAME;
		}else if( name.equalsIgnoreCase(COND_RESDEPT)) {
			return new DeptCondition();
		}else if( name.equalsIgnoreCase(COND_RESCODE)) {
			return DEFAULT_RESCODE;
		}else if( name.equalsIgnoreCase(COND_RESTYPE)) {
			return DEFAULT_RESTYPE;
		}else {
			return null;
		}
	}
	
	public String makeSQL() {
		StringBuffer sql = new StringBuffer();
		
		String types = toIdList(restype);
		// The subquery is written only when at least one filter is set; otherwise the result is an
		// empty string.
		if( resname.length() > 0 || dept != null || rescode.length() > 0 || types.length() > 0 ) {
			
			sql.append(" exists(");
			sql.append("select u.userid from org_userinfo u where u.delflag = 0 and (");
			if( dept != null ) {
				sql.append(dept.makeSQL("", "u.AttachDepartmentID"));
				// Each part appends and only if a later part is present, so the bracketed list has
				// no trailing and. Example: name "Li" and types "2" give ( u.username like '%Li%'
				// and  u.resourcetypeid in (2)).
				if( resname.length() > 0 || rescode.length() > 0 || types.length() > 0 ) {
					sql.append(" and ");
				}
			}
			if( resname.length() > 0 ) {
				// Doubling single quotes keeps a name such as O'Neil inside the like literal.
				sql.append(" u.username like '%").append(resname.replace("'", "''")).append("%'");
				if( rescode.length() > 0 || types.length() > 0 ) {
					sql.append(" and ");
				}
			}
			if( rescode.length() > 0 ) {
				sql.append(" u.EmployeeCode like '%").append(rescode.replace("'", "''")).append("%'");
				if( types.length() > 0 ) {
					sql.append(" and ");
				}
			}
			if( types.length() > 0 ) {
				sql.append(" u.resourcetypeid in (").append(types).append(")");
			}
			sql.append(") and u.userid=base.userid) ");
		}
		
		return sql.toString();
	}

	/**
	 * Only RESNAME and RESDEPT produce SQL here; RESCODE, RESTYPE and any other name give an empty
	 * string.
	 */
	public String makeSQL(String name, String alias) {
		StringBuffer sql = new StringBuffer();
		
		if( name.equalsIgnoreCase(COND_RESNAME) ) {
			if( resname.length() > 0 ) {
				sql.append(" exists(");
				sql.append("select u.userid from org_userinfo u where u.delflag = 0 and (");
				sql.append(" u.username like '%").append(resname.replace("'", "''")).append("%'");
				sql.append(") and u.userid=").append(alias).append(") ");
			}
		}else if( name.equalsIgnoreCase(COND_RESDEPT) ) {
			if( dept != null ) {
				sql.append(dept.makeSQL("", alias));
			}
		}
		
		return sql.toString();
	}

	/**
	 * Keeps only trimmed, optionally signed integers, so "1,a, 2" becomes "1,2".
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
