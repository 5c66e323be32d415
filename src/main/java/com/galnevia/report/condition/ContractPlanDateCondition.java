/*
 * Turns the stored date pair into a range filter on base.plandate, comparing whole days. Either
 * bound may be missing. Both makeSQL forms give the same text and ignore their arguments.
 */
package com.galnevia.report.condition;

public class ContractPlanDateCondition extends DateCondition {

	public ContractPlanDateCondition() {
	}

	@Override
	public String makeSQL() {
		StringBuffer sbSQL = new StringBuffer();
		// dp must already be set through addCondition. The and is added only when both bounds
		// exist.
		if (dp.getStart() != null) {
			sbSQL.append(" to_date(to_char(base.plandate,'yyyy-MM-dd'), 'yyyy-MM-dd')>=").append(
					dp.getStartSQLShort());
			if(dp.getFinish() != null){
				sbSQL.append(" and ");
			}
		}
		if (dp.getFinish() != null) {
			sbSQL.append(" to_date(to_char(base.plandate,'yyyy-MM-dd'), 'yyyy-MM-dd')<=")
					.append(dp.getFinishSQLShort());
		}
		return sbSQL.toString();
	}
	
	public String makeSQL(String key, String column) {
		   return makeSQL();
	}

}
