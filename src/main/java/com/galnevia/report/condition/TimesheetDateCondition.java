/*
 * Filters a timesheet date column by the inherited range dp, widening the bounds toward week
 * limits where the database type allows. The type is read from configuration on every makeSQL
 * call, and the SQL Server, Oracle and fallback branches differ only in how each bound is written.
 */
package com.galnevia.report.condition;

import com.galnevia.business.configmanager.Environment;

public class TimesheetDateCondition extends DateCondition {

	/**
	 * Reads the jdbc.dbtype setting; any exception during the lookup falls back to "oracle".
	 */
	private String getDBName() {
		try {							
			return Environment.getInstance().getParameter( "jdbc.dbtype").getValue();
		} catch (Exception e1) {
			return "oracle";
		}
	}

	public String makeSQL() {
		StringBuffer wc = new StringBuffer();
		String dbType = getDBName();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			// On SQL Server the start moves back to a week boundary through DATEADD over a
			// DATEDIFF in weeks from day 0; on Oracle trunc with 'W' moves it back; other
			// databases use the start as given.
			if(dbType.equalsIgnoreCase("sqlserver")){
				wc.append(" base.timesheetdate>=DATEADD(wk, DATEDIFF(wk,0,").append(dp.getStartSQLShort()).append("), 0)");
			}else if(dbType.equalsIgnoreCase("oracle")){
				wc.append(" base.timesheetdate>=trunc(").append(dp.getStartSQLShort()).append(",'W')");
			}else{
				wc.append(" base.timesheetdate>=").append(dp.getStartSQLShort());
			}
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			// Only Oracle widens the finish, through next_day; SQL Server and other databases use
			// the finish unchanged.
			if(dbType.equalsIgnoreCase("oracle")){
				wc.append(" base.timesheetdate<=next_day(").append(dp.getFinishSQLShort()).append(",1)");
			}else{
				wc.append(" base.timesheetdate<=").append(dp.getFinishSQLShort());
			}
		}
		
		return wc.toString();
	}
	
	public String makeSQL(String name, String alias) {
		StringBuffer wc = new StringBuffer();
		String dbType = getDBName();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			if(dbType.equalsIgnoreCase("sqlserver")){
				wc.append(" ").append(alias).append(">=DATEADD(wk, DATEDIFF(wk,0,").append(dp.getStartSQLShort()).append("), 0)");
			}else if(dbType.equalsIgnoreCase("oracle")){
				wc.append(" ").append(alias).append(">=trunc(").append(dp.getStartSQLShort()).append(",'W')");
			}else{
				wc.append(" ").append(alias).append(">=").append(dp.getStartSQLShort());
			}
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			if(dbType.equalsIgnoreCase("oracle")){
				wc.append(" ").append(alias).append("<=next_day(").append(dp.getFinishSQLShort()).append(",1)");
			}else{
				wc.append(" ").append(alias).append("<=").append(dp.getFinishSQLShort());
			}
		}

		return wc.toString();
	}

}
