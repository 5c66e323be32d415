/*
 * Filters a timesheet date column by the inherited range dp using the exact start and finish, with
 * no week widening and no database-specific forms.
 */
package com.galnevia.report.condition;

public class TimesheetDateDayCondition extends DateCondition {

	public String makeSQL() {
		StringBuffer wc = new StringBuffer();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			wc.append(" base.timesheetdate>=").append(dp.getStartSQLShort());
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			wc.append(" base.timesheetdate<=").append(dp.getFinishSQLShort());
		}
		
		return wc.toString();
	}
	
	/**
	 * The same bounds are applied to the alias column; name is ignored, and with neither bound the
	 * result is empty.
	 */
	public String makeSQL(String name, String alias) {
		StringBuffer wc = new StringBuffer();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			wc.append(" ").append(alias).append(">=").append(dp.getStartSQLShort());
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			wc.append(" ").append(alias).append("<=").append(dp.getFinishSQLShort());
		}

		return wc.toString();
	}

}
