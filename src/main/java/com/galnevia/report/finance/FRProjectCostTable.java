/*
 * Builds a single-period cost or income table for a project and its direct child projects, with no
 * split by fiscal year. initCost maps each project id in pjinfoList to that ProjectInfo's
 * costInfo, so the query loops in getCost and getTaskCost write straight into the objects that
 * compute reads later. getCost adds every project row to that project's own fields and, for rows
 * other than the top project, also into its parent's sum fields; getTaskCost adds task amounts
 * into the owning project's sum fields. compute emits one row for the first pjinfoList entry with
 * own, summed and difference figures, then one own-only row for each qualifying direct child.
 */
package com.galnevia.report.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.sql.ResultSet;

public class FRProjectCostTable extends AbstractFRProjectCostBase {
	private ILogger log = LoggerManager.getInstance().create(FRProjectCostTable.class.getName());

	public FRProjectCostTable(long projectID, int costorincome) {
		super(projectID, costorincome);
	}

	public void compute(int fiscalyear, int type) {
		super.computer(fiscalyear, type);
		// No project information means nothing to show, so costtable is left untouched.
		if (pjinfoList.size() <= 0)
			return;

		FRProjectCost cost = new FRProjectCost(costorincome, 0, null);
		cost.setProjectInfo(projectid, projectname);

		// The first pjinfoList entry is used as the report's own project; the loop below starts at
		// index 1 to skip it.
		ProjectInfo info = (ProjectInfo) pjinfoList.get(0);
		cost.setMyCost(info.costInfo.prebasecost, info.costInfo.firstbasecost, info.costInfo.basecost, info.costInfo.plancost, info.costInfo.actualcost);
        // When both costorincome and projecttype are non-zero, removeNonesense is called instead
        // of filling the sum and difference figures.
        if (costorincome != 0 && projecttype != 0) {
            cost.removeNonesense();
        } else {
            cost.setSumCost(info.costInfo.sumprebasecost, info.costInfo.sumfirstbasecost, info.costInfo.sumbasecost, info.costInfo.sumplancost,
                    info.costInfo.sumactualcost);
            // Each measure's difference is own minus summed; for example, an own actual of 50
            // against a children's actual of 80 gives -30.
            cost.setMinusCost(info.costInfo.prebasecost - info.costInfo.sumprebasecost, info.costInfo.firstbasecost - info.costInfo.sumfirstbasecost,
                    info.costInfo.basecost - info.costInfo.sumbasecost, info.costInfo.plancost - info.costInfo.sumplancost, info.costInfo.actualcost
                            - info.costInfo.sumactualcost);
        }
		costtable.add(cost.getCostList());

		for (int i = 1; i < pjinfoList.size(); ++i) {
			info = (ProjectInfo) pjinfoList.get(i);
			// Only direct children with a type other than 3 get a row, and with mode 1 only their
			// own figures are set.
			if (info.parentprojectid == projectid && info.type != 3) {
				cost = new FRProjectCost(costorincome, 1, null);
				cost.setProjectInfo(info.projectid, info.projectname);
				cost.setMyCost(info.costInfo.prebasecost, info.costInfo.firstbasecost, info.costInfo.basecost, info.costInfo.plancost,
						info.costInfo.actualcost);
				costtable.add(cost.getCostList());
			}
		}
	}

	@Override
	protected void initCost() {
		for (int i = 0; i < pjinfoList.size(); ++i) {
			ProjectInfo info = (ProjectInfo) pjinfoList.get(i);
			// Keys are boxed Long ids, so lookups must also box a long; the stored value is the
			// same costInfo object that the ProjectInfo holds.
			pjcostList.put(new Long(info.projectid), info.costInfo);
		}
	}

	@Override
	protected void getTaskCost() {
		StringBuffer sbSQL = new StringBuffer();

		// Columns by position: 1 task id, 2 base, 3 plan, 4 actual, 5 first, 6 previous, 7 owning
		// project id, 8 type, 9 sequence key; condition narrows the live rows and hiscondition
		// narrows the history rows.
		sbSQL.append("select A.taskid,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.taskid=A.taskid").append(" and ").append(financetypestr).append(hiscondition).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid and his_b.").append(
						financetypestr).append(")) as basebudget,").append(
				"sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.taskid=A.taskid").append(" and ").append(financetypestr).append(hiscondition).append(
				" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid and his_b.").append(financetypestr)
				.append(")) as firstbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.taskid=A.taskid").append(" and ").append(financetypestr).append(hiscondition).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid and his_b.").append(financetypestr)
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.taskid=A.taskid and his_c.")
				.append(financetypestr).append("))) as previousbudget,").append("C.projectid, B.type, B.sequencekey").append(
				" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ").append(" where A.taskid is not null").append(condition).append(" and A.").append(
				financetypestr).append(" and C.taskid = A.taskid").append(" and B.projectid = C.projectid").append(" and B.sequencekey like '" + sequenceKey + "%'")
				.append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
		log.debug(sbSQL);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbSQL.toString());
			while (rs.next()) {
				// Every task row is added to its owning project's sum fields, which requires that
				// project to have a pjcostList entry.
				ProjectCostInfo cost = (ProjectCostInfo) pjcostList.get(new Long(rs.getLong(7)));
				cost.sumfirstbasecost += rs.getDouble(5);
				cost.sumprebasecost += rs.getDouble(6);
				cost.sumbasecost += rs.getDouble(2);
				cost.sumplancost += rs.getDouble(3);
				cost.sumactualcost += rs.getDouble(4);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(sbSQL);
			log.fatal(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
		}
	}

	@Override
	protected void getCost() {
		StringBuffer sbSQL = new StringBuffer();

		// Same layout as the task query, but column 1 is the parent project id and column 7 is the
		// project itself, with rows grouped per project.
		sbSQL.append("select B.parentprojectid,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid").append(" and ").append(financetypestr).append(hiscondition).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(
						financetypestr).append(")) as basebudget,").append(
				"sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid").append(" and ").append(financetypestr).append(hiscondition).append(
				" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(financetypestr)
				.append(")) as firstbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid").append(" and ").append(financetypestr).append(hiscondition).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(financetypestr)
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid and his_c.")
				.append(financetypestr).append("))) as previousbudget,").append(" A.projectid, B.type, B.sequencekey").append(
				" from pj_financebudget  A, pj_baseinfo  B ").append(" where A.projectid is not null").append(condition).append(" and A.").append(
				financetypestr).append(" and B.projectid = A.projectid").append(" and B.sequencekey like '" + sequenceKey + "%'").append(
				" group by B.parentprojectid, A.projectid, B.type, B.sequencekey");
		log.debug(sbSQL);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbSQL.toString());
			while (rs.next()) {
				// Every row is first added to its own project's fields.
				ProjectCostInfo cost = (ProjectCostInfo) pjcostList.get(new Long(rs.getLong(7)));
				cost.firstbasecost += rs.getDouble(5);
				cost.prebasecost += rs.getDouble(6);
				cost.basecost += rs.getDouble(2);
				cost.plancost += rs.getDouble(3);
				cost.actualcost += rs.getDouble(4);

				// Rows other than the top project's also roll into the parent's sum fields, so a
				// parent's sum is its children's own amounts plus, for cost, its tasks' amounts;
				// this requires the parent to have a pjcostList entry.
				if (!sequenceKey.equalsIgnoreCase(rs.getString(9))) {
					ProjectCostInfo s = (ProjectCostInfo) pjcostList.get(new Long(rs.getLong(1)));
					s.sumfirstbasecost += rs.getDouble(5);
					s.sumprebasecost += rs.getDouble(6);
					s.sumbasecost += rs.getDouble(2);
					s.sumplancost += rs.getDouble(3);
					s.sumactualcost += rs.getDouble(4);
				}
			}

		} catch (Exception e) {
			// Failures are logged and not rethrown, so the task query below still runs for cost
			// reports with whatever was read so far.
			e.printStackTrace();
			log.fatal(sbSQL);
			log.fatal(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
		}
		
		// 收入情况不考虑任务的收入
		if (costorincome == 0)
			getTaskCost();
	}
}
