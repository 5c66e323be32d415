/*
 * Filters base.startdate by the inherited range dp, comparing whole days, with and between the
 * bounds only when both are set.
 */
package com.galnevia.report.condition;

public class StartDateCondition extends DateCondition {

	public String makeSQL() {
		StringBuffer wc = new StringBuffer();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			wc.append(" to_date(to_char(base.startdate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(dp.getStartSQLShort());
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			wc.append(" to_date(to_char(base.startdate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=").append(dp.getFinishSQLShort());
		}
		
		return wc.toString();
	}
	
	/**
	 * Both arguments are ignored; the column is always base.startdate.
	 */
	public String makeSQL(String name, String alias) {
		return makeSQL();
	}

}
