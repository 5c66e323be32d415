/*
 * Turns the inherited date range dp into bounds on a date column compared by whole day: to_char
 * followed by to_date drops the time part before the >= and <= tests.
 */
package com.galnevia.report.condition;

public class ResLoadDateCondition extends DateCondition {

	public String makeSQL() {
		StringBuffer wc = new StringBuffer();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			wc.append(" to_date(to_char(base.startdate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(dp.getStartSQLShort());
			// and is written only when both bounds exist; with neither bound the result is empty.
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			wc.append(" to_date(to_char(base.startdate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=").append(dp.getFinishSQLShort());
		}
		
		return wc.toString();
	}
	
	/**
	 * The same bounds are applied to the alias column; name is ignored.
	 */
	public String makeSQL(String name, String alias) {
		StringBuffer wc = new StringBuffer();
		
		//builds Condition Structure
		if( dp.getStart() != null ) {
			wc.append(" to_date(to_char(").append(alias).append(",'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(dp.getStartSQLShort());
			if( dp.getFinish() != null ) wc.append(" and ");
		}
		if( dp.getFinish() != null ) {
			wc.append(" to_date(to_char(").append(alias).append(",'yyyy-MM-dd'), 'yyyy-MM-dd')<=").append(dp.getFinishSQLShort());
		}

		return wc.toString();
	}

}
