/*
 * Keeps rows whose planned span overlaps the stored date pair. The planned end must fall on or
 * after the start bound and the planned start on or before the finish bound, both compared by day.
 * The no-argument form uses base; the two-argument form treats field as a table alias and ignores
 * the key.
 */
package com.galnevia.report.condition;

public class PlanDateCondition extends DateCondition {
	public PlanDateCondition() {
	}
	@Override
	public String makeSQL() {
		StringBuffer sbSQL = new StringBuffer();
		// For a pair from the 1st to the 10th of a month, a task planned from the 5th to the 20th
		// passes, because it ends after the 1st and starts before the 10th. dp must already be
		// set.
		if (dp.getStart() != null) {
			sbSQL.append(" to_date(to_char(base.planenddate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(
					dp.getStartSQLShort());
			if(dp.getFinish() != null){
				sbSQL.append(" and ");
			}
		}
		if (dp.getFinish() != null) {
			sbSQL.append(" to_date(to_char(base.planstartdate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=")
					.append(dp.getFinishSQLShort());
		}
		return sbSQL.toString();
	}

	public String makeSQL(String key, String field) {
		   StringBuffer sbSQL = new StringBuffer();
			if (dp.getStart() != null) {
				// Here field gets .planenddate and .planstartdate appended, so it must be an alias
				// such as t, not a full column name.
				sbSQL.append(" to_date(to_char(").append(field).append(".planenddate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(
						dp.getStartSQLShort());
				if(dp.getFinish() != null){
					sbSQL.append(" and ");
				}
			}
			if (dp.getFinish() != null) {
				sbSQL.append(" to_date(to_char(").append(field).append(".planstartdate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=")
						.append(dp.getFinishSQLShort());
			}
			return sbSQL.toString();
	}

}
