/*
 * Builds an SQL condition fragment limiting a creation date to the inherited range dp, comparing
 * whole days by truncating the date through to_char/to_date; returns an empty string when no bound
 * is set.
 */
package com.galnevia.report.condition;

public class CreatorDateCondition extends DateCondition {

	public CreatorDateCondition() {
	}

	@Override
	public String makeSQL() {
		StringBuffer sbSQL = new StringBuffer();
		if (dp == null) {
			return sbSQL.toString();
		}
		if (dp.getStart() != null) {
			sbSQL.append(" to_date(to_char(base.createdate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(
					dp.getStartSQLShort());
			// Joining " and " only when a finish bound follows means a start-only range yields one
			// comparison with no dangling connector.
			if(dp.getFinish() != null){
				sbSQL.append(" and ");
			}
		}
		if (dp.getFinish() != null) {
			sbSQL.append(" to_date(to_char(base.createdate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=")
					.append(dp.getFinishSQLShort());
		}
		return sbSQL.toString();
	}
	
	/**
	 * Same fragment, but for the column expression given in field, which is appended verbatim into
	 * the SQL.
	 */
	public String makeSQL(String key, String field) {
		   StringBuffer sbSQL = new StringBuffer();
			if (dp == null) {
				return sbSQL.toString();
			}
			if (dp.getStart() != null) {
				sbSQL.append(" to_date(to_char(").append(field).append(",'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(
						dp.getStartSQLShort());
				if(dp.getFinish() != null){
					sbSQL.append(" and ");
				}
			}
			if (dp.getFinish() != null) {
				sbSQL.append(" to_date(to_char(").append(field).append(",'yyyy-MM-dd'), 'yyyy-MM-dd')<=")
						.append(dp.getFinishSQLShort());
			}
			return sbSQL.toString();
	}

}
