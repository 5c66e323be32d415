/*
 * Builds three time-bucketed rows for one project's cost or income report: the project's own
 * budget figures, the figures summed from its direct children and tasks, and the difference
 * between the two. initCost creates one ProjectCostInfo bucket for everything before the chosen
 * fiscal year, one bucket per fiscal period of that year and one bucket for everything after it.
 * It registers these buckets in pjcostList under string keys. getCost and getTaskCost query the
 * finance budget tables and add each row's amounts into the bucket that the row's year and period
 * select. compute then copies the filled buckets into three FRProjectCost rows, labelled with the
 * period names gathered in flist, and appends their lists to costtable.
 */
package com.galnevia.report.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.sql.ResultSet;
import java.util.ArrayList;

public class FRProjectCostGraph extends AbstractFRProjectCostBase {
	private ILogger log = LoggerManager.getInstance().create(FRProjectCostGraph.class.getName());

	/**
	 * Year that splits rows into before, within and after buckets; compute sets it, and the
	 * pjcostList keys are built from it.
	 */
	private int fiscalyear;
	
	/**
	 * Display names of the fiscal periods, in fiscalList order, passed to every FRProjectCost as
	 * its column labels.
	 */
	private ArrayList flist = new ArrayList();

	private ProjectCostInfo preCostInfo;
	private ProjectCostInfo postCostInfo;
	/**
	 * Holds one bucket per fiscal period of the chosen year, with index i holding period i+1; the
	 * same objects are stored in pjcostList, so query results accumulate here.
	 */
	private ProjectCostInfo[] fiscalCostInfo;

	public FRProjectCostGraph(long projectID, int costorincome) {
		super(projectID, costorincome);
	}

	public void compute(int fiscalyear, int type) {
		// Stored before super.computer because initCost and getCost both derive their pjcostList
		// keys from this field.
		this.fiscalyear = fiscalyear;
		super.computer(fiscalyear, type);
        
		// Row of the project's own amounts; all three rows use mode 2 and share flist as labels.
		FRProjectCost cost = new FRProjectCost(costorincome, 2, flist);
		cost.setProjectInfo(projectid, projectname);
		costtable.add(cost.getCostList());

		// Row of amounts rolled up from direct child projects and, for cost reports, from the
		// project's own tasks.
		FRProjectCost sumcost = new FRProjectCost(costorincome, 2, flist);
		sumcost.setProjectInfo(projectid, projectname);
		costtable.add(sumcost.getCostList());

		// Row of own amounts minus rolled-up amounts; for example, an own plan of 100 against a
		// children's plan of 70 gives 30.
		FRProjectCost mincost = new FRProjectCost(costorincome, 2, flist);
		mincost.setProjectInfo(projectid, projectname);
		costtable.add(mincost.getCostList());

		// 前期
		cost.setPreCost(preCostInfo.prebasecost, preCostInfo.firstbasecost, preCostInfo.basecost, preCostInfo.plancost, preCostInfo.actualcost);
		sumcost.setPreCost(preCostInfo.sumprebasecost, preCostInfo.sumfirstbasecost, preCostInfo.sumbasecost, preCostInfo.sumplancost, preCostInfo.sumactualcost);
		mincost.setPreCost(preCostInfo.prebasecost - preCostInfo.sumprebasecost, preCostInfo.firstbasecost - preCostInfo.sumfirstbasecost, preCostInfo.basecost
				- preCostInfo.sumbasecost, preCostInfo.plancost - preCostInfo.sumplancost, preCostInfo.actualcost - preCostInfo.sumactualcost);

		// 当期
		for (int i = 0; i < fiscalCostInfo.length; ++i) {
			// Periods are passed 1-based, so fiscalCostInfo[0] becomes period 1.
			cost.setFiscalCost(i+1, fiscalCostInfo[i].prebasecost, fiscalCostInfo[i].firstbasecost, fiscalCostInfo[i].basecost, fiscalCostInfo[i].plancost,
					fiscalCostInfo[i].actualcost);
			sumcost
					.setFiscalCost(i+1, fiscalCostInfo[i].sumprebasecost, fiscalCostInfo[i].sumfirstbasecost, fiscalCostInfo[i].sumbasecost,
							fiscalCostInfo[i].sumplancost, fiscalCostInfo[i].sumactualcost);
			mincost.setFiscalCost(i+1, fiscalCostInfo[i].prebasecost - fiscalCostInfo[i].sumprebasecost, fiscalCostInfo[i].firstbasecost
					- fiscalCostInfo[i].sumfirstbasecost, fiscalCostInfo[i].basecost - fiscalCostInfo[i].sumbasecost, fiscalCostInfo[i].plancost
					- fiscalCostInfo[i].sumplancost, fiscalCostInfo[i].actualcost - fiscalCostInfo[i].sumactualcost);
		}

		// 以降
		cost.setPostCost(postCostInfo.prebasecost, postCostInfo.firstbasecost, postCostInfo.basecost, postCostInfo.plancost, postCostInfo.actualcost);
		sumcost.setPostCost(postCostInfo.sumprebasecost, postCostInfo.sumfirstbasecost, postCostInfo.sumbasecost, postCostInfo.sumplancost,
				postCostInfo.sumactualcost);
		mincost.setPostCost(postCostInfo.prebasecost - postCostInfo.sumprebasecost, postCostInfo.firstbasecost - postCostInfo.sumfirstbasecost,
				postCostInfo.basecost - postCostInfo.sumbasecost, postCostInfo.plancost - postCostInfo.sumplancost, postCostInfo.actualcost
						- postCostInfo.sumactualcost);
	}

	@Override
	protected void initCost() {
		// Fills fiscalList for the chosen year; the loop below sizes fiscalCostInfo from it, so
		// this call must come first.
		super.getFiscal(fiscalyear);

		preCostInfo = new ProjectCostInfo();
		// Key is "pre" plus the year, so year 12 gives "pre12"; getCost must build the identical
		// string to find this bucket.
		pjcostList.put("pre" + fiscalyear, preCostInfo);

		fiscalCostInfo = new ProjectCostInfo[fiscalList.size()];
		for (int i = 0; i < fiscalList.size(); ++i) {
			FiscalInfo f = (FiscalInfo) fiscalList.get(i);
			flist.add(f.fiscalname);
			fiscalCostInfo[i] = new ProjectCostInfo();
			// Key joins the year and the period number, so year 12 period 3 gives "12_3", matching
			// how getCost looks up column 10.
			pjcostList.put(fiscalyear + "_" + f.fiscalnumber, fiscalCostInfo[i]);
		}

		postCostInfo = new ProjectCostInfo();
		pjcostList.put("post" + fiscalyear, postCostInfo);
	}

	@Override
	protected void getCost() {
		StringBuffer sbSQL = new StringBuffer();

		// Columns by position: 1 year, 2 base (latest history version), 3 plan sum, 4 actual sum,
		// 5 first (lowest version), 6 previous (highest version below the latest), 7 project id, 8
		// type, 9 sequence key, 10 period number, 11 parent project id; the prefix match selects
		// every project whose sequence key starts with this one's.
		sbSQL.append("select A.fiscalyear, ").append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and " +
        		"his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(
						financetypestr).append(")) as basebudget,").append(
				"sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and " +
            	"his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
				" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(
						financetypestr).append(")) as firstbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and " +
                		"his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.").append(
						financetypestr).append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid and his_c.")
				.append(financetypestr).append("))) as previousbudget,").append(
				"A.projectid, B.type, B.sequencekey, A.fiscalnumber, B.parentprojectid").append(" from pj_financebudget  A, pj_baseinfo  B ").append(
				" where A.projectid is not null").append(" and B.projectid = A.projectid").append(" and A.").append(financetypestr).append(
				" and B.sequencekey like '" + sequenceKey + "%'").append(" group by A.projectid, B.sequencekey, A.fiscalyear, A.fiscalnumber, B.type, B.parentprojectid");
		log.debug(sbSQL);

		ProjectCostInfo cost = null;
		ResultSet rs = null;
		try {
			rs = dbm.read(sbSQL.toString());
			while (rs.next()) {
				int fyear = rs.getInt(1);
				// All earlier years collapse into the single pre bucket and all later years into
				// the post bucket; only the chosen year is split by period, so each period number
				// returned for it needs a bucket created by initCost.
				if (fyear < fiscalyear) {
					cost = (ProjectCostInfo) pjcostList.get("pre" + fiscalyear);
				} else if (fyear > fiscalyear) {
					cost = (ProjectCostInfo) pjcostList.get("post" + fiscalyear);
				} else {
					cost = (ProjectCostInfo) pjcostList.get(fiscalyear + "_" + rs.getInt(10));
				}

				// An exact sequence key match marks the project's own rows; other matched rows
				// count only when their parent is this project, so only direct children feed the
				// sum fields and deeper descendants are skipped.
				if (!sequenceKey.equalsIgnoreCase(rs.getString(9))) {
					if (rs.getLong(11) == projectid) {
						// In both branches, column 5 (first version) feeds the first-base field
						// and column 6 (previous version) feeds the pre-base field.
						cost.sumfirstbasecost += rs.getDouble(5);
						cost.sumprebasecost += rs.getDouble(6);
						cost.sumbasecost += rs.getDouble(2);
						cost.sumplancost += rs.getDouble(3);
						cost.sumactualcost += rs.getDouble(4);
					}
				} else {
					cost.firstbasecost += rs.getDouble(5);
					cost.prebasecost += rs.getDouble(6);
					cost.basecost += rs.getDouble(2);
					cost.plancost += rs.getDouble(3);
					cost.actualcost += rs.getDouble(4);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(sbSQL);
			log.fatal(e.getMessage());
		} finally {
			// Only the ResultSet is closed here; close errors are logged and swallowed.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					log.fatal(e.getMessage());
				}
			}
		}
		
		// 收入情况不考虑任务的收入
		if (costorincome == 0)
			getTaskCost();
	}

	@Override
	protected void getTaskCost() {
		StringBuffer sbSQL = new StringBuffer();

		// Same column layout as the project query, except that column 7 is the task's owning
		// project and there is no column 11; history amounts are matched by task id.
		sbSQL.append("select A.fiscalyear,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and " +
                	"his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid  and his_b.").append(
						financetypestr).append(")) as basebudget,").append(
				"sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and " +
            	"his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
				" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid and his_b.").append(financetypestr)
				.append(")) as firstbudget,").append(
				"(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and " +
                	"his_a.fiscalNumber=A.fiscalNumber").append(" and ").append(financetypestr).append(
						" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.taskid=A.taskid and his_b.").append(financetypestr)
				.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.taskid=A.taskid and his_c.")
				.append(financetypestr).append("))) as previousbudget,").append(
				"C.projectid, B.type, B.sequencekey, A.fiscalnumber").append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ").append(
				" where A.taskid is not null").append(" and C.taskid = A.taskid").append(" and A.").append(financetypestr).append(
				" and B.projectid = C.projectid").append(" and B.sequencekey like '" + sequenceKey + "%'").append(
				" group by C.projectid, A.taskid, B.sequencekey, A.fiscalyear, A.fiscalnumber, B.type");
		log.debug(sbSQL);

		ProjectCostInfo cost = null;
		ResultSet rs = null;
		try {
			rs = dbm.read(sbSQL.toString());
			while (rs.next()) {
				int fyear = rs.getInt(1);
				if (fyear < fiscalyear) {
					cost = (ProjectCostInfo) pjcostList.get("pre" + fiscalyear);
				} else if (fyear > fiscalyear) {
					cost = (ProjectCostInfo) pjcostList.get("post" + fiscalyear);
				} else {
					cost = (ProjectCostInfo) pjcostList.get(fiscalyear + "_" + rs.getInt(10));
				}

				// Task amounts go only into the sum fields, and only for tasks owned directly by
				// this project.
				if (rs.getLong(7) == projectid) {
					cost.sumfirstbasecost += rs.getDouble(5);
					cost.sumprebasecost += rs.getDouble(6);
					cost.sumbasecost += rs.getDouble(2);
					cost.sumplancost += rs.getDouble(3);
					cost.sumactualcost += rs.getDouble(4);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(sbSQL);
			log.fatal(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					log.fatal(e.getMessage());
				}
			}
		}
	}
}
