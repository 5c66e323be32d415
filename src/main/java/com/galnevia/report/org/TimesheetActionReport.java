/*
 * Builds a pie-chart result that sums timesheet hours, regular plus overtime, per task type taken
 * from the dictionary entries typed TK_TASKTYPE. getData() reads the filter conditions on each
 * call and then builds one grouped query. A fixed row with id '-1' sits beside the dictionary
 * types, and the left join with nvl shows types without hours as 0.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

public class TimesheetActionReport extends AbstractReportGenerator {

	private String rescond = null;

	private String pjcond = null;

	private String appcond = null;

	protected IResult crtResult() {
		PieListResult result = new PieListResult();

		result.setColNameList("stat,num,scale");
		result.setDataCol("num");
		result.setPieCol("scale");

		return result;
	}

	protected Vector getData(String cond) throws Exception {
		getFilterCond();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select w.statname stat, nvl(base.num,0) num from ")
				.append(
						"(select * from (select w.paravalue statid, w.paraname statname from cfg_dictionarypara w where w.paratypename='TK_TASKTYPE' and w.delflag=0 ")
				.append(" ) w").append(
						" union all select '-1' statid, '未指定活动类型' statname from dual")
				.append(") w").append(" left join ").append(
						"(select wk.tasktype stat, sum(wtd.manhour+wtd.manovertime) num from wk_timesheet wk, pj_baseinfo base, wk_timesheetdetail wtd")
				.append(
						" where base.delflag = 0 and base.type in (0,1) and base.ISOPITEM <> 2 ");
		if (pjcond != null && pjcond.length() > 0)
			sbSQL.append(" and ").append(pjcond);
		sbSQL
				.append(
						" and wk.projectid=base.projectid");
		if (rescond != null && rescond.length() > 0)
			sbSQL.append(" and ").append(rescond);

		// Without a TimesheetStatCondition, details whose submit or approval state is -1 are left
		// out; with one, its fragment over the wtd alias replaces that default.
		if (appcond != null && appcond.length() > 0)
			sbSQL.append(" and ").append(appcond);
		else
			sbSQL.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");

		sbSQL.append(" and wtd.timesheetid = wk.timesheetid");
		sbSQL.append(" group by wk.tasktype) base");
		sbSQL.append(" on base.stat=w.statid");
		sbSQL.append(" order by w.statid");
		return dbm.executeQueryVector3(sbSQL.toString());

	}

	private void getFilterCond() {
		// The else-if chain sets at most one fragment per condition, and a later condition of the
		// same type overwrites an earlier one.
		for (int i = 0; i < condlist.size(); i++) {
			if (condlist.get(i) instanceof ResCondition)
				rescond = ((ICondition) condlist.get(i)).makeSQL("RESNAME",
						"wk.userid");
			else if (condlist.get(i) instanceof ProjectCondition)
				pjcond = ((ICondition) condlist.get(i)).makeSQL();
			else if (condlist.get(i) instanceof TimesheetStatCondition)
				appcond = ((ICondition) condlist.get(i)).makeSQL("", "wtd");

		}
	}
}
