package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

/**
 * statlist is a comma list of state codes. Each code is mapped to a submitstate list and an
 * approvalstate list, and a row must match both lists of one of the codes.
 */
public class TimesheetStatCondition implements ICondition {
	//conditions
	public static final String COND_STAT = "STAT"; // Object State condition type

	//default
	private static final String DEFAULT_STAT = "6";
	
	//condition data
	private String statlist = DEFAULT_STAT;
	
	public TimesheetStatCondition() {
		super();		
		//initial default
	}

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
	
	/**
	 * Each state code is matched as its own pair of submitstate and approvalstate. Example: "6"
	 * gives (submitstate in (-2,1) and approvalstate in (-2,1)).
	 */
	public String makeSQL() {
		return makeSQL("", "base");
	}

	public String makeSQL(String name, String alias) {
		StringBuffer sql = new StringBuffer();
		
		//builds Condition Structure
		String[] list = statlist.split(",");
		for(int i=0; i < list.length; i++ ) {
			sql.append(i == 0 ? " ((" : " or (").append(alias).append(".submitstate in (").append(getSubmitStat(list[i])).append(")");
			sql.append(" and ").append(alias).append(".approvalstate in (").append(getApprovalStat(list[i])).append("))");
		}
		sql.append(")");
		
		return sql.toString();
	}
	
	private String getSubmitStat(String statlist) {
		StringBuffer sb = new StringBuffer();
		
		// The leading -2 keeps the IN list from being empty when no code matches. Items are not
		// trimmed, so " 6" matches nothing.
		sb.append("-2");
		String[] list = statlist.split(",");
		// Codes that map to the same value, e.g. "2,6", append it twice; this does not change the
		// IN result.
		for(int i=0; i < list.length; i++ ) {
			if( "1".equals(list[i]) ) {			//Not Submitted
				sb.append(",0");
			}else if( "2".equals(list[i]) ) {	//Submitted
				sb.append(",1");
			}else if( "11".equals(list[i]) ) {	//Returned
				sb.append(",2");
			}else if( "6".equals(list[i]) ) {	//Approved
				sb.append(",1");
			}
		}
			
		return sb.toString();
	}

	private String getApprovalStat(String statlist) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("-2");
		String[] list = statlist.split(",");
		for(int i=0; i < list.length; i++ ) {
			// Every code other than 6 and 11, including unknown ones, adds 0 and -1.
			if( "6".equals(list[i]) ) {			//Approved
				sb.append(",1");
			}else if( "11".equals(list[i]) ) {	//Returned
				sb.append(",2");
			}else {
				sb.append(",0,-1");
			}
		}
			
		return sb.toString();
	}
}
