package com.galnevia.web.action.wbs;

/**
 * A project's money, resource and headcount statistics (projectCostService): the baseline from the
 * released version (*_his) and the plan, per period of 2026.
 */
public class ProjectCountViewTest extends ProjectTestCase {

	public void testMoneyViews() throws Exception {
		long p = newProject("资金项目");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget) values(?,1,0,'0',2,2026,1,250)", p);
		String page = get("/wbs/showCountMoneyTreeAction.do?projectID=" + p + "&fiscalYear=2026&ifAllFiscal=null");
		assertTrue(page, page.contains("资金项目") && page.contains("colid=\"jizhun\"&gt;250.00&lt;"));
		// the tree's first row (level 0) points to a node type that the tree declares
		assertTrue(page, page.contains("NodeType id=\"N0\""));
		page = get("/wbs/showCountMoneyViewAction.do?projectID=" + p + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=" + p);
		assertTrue(page, page.contains("Line Name=\"可用资金\"") && page.contains("Line Name=\"分配资金\""));
	}

	public void testResourceAndHeadcountViews() throws Exception {
		long p = newProject("人头项目");
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,1,1,2026,3,44,0)", p, p);
		exec("insert into pj_resourcebudget_his(projectid,projectver,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,1,1,1,2026,3,44,0)", p);
		String page = get("/wbs/showCountResourceTreeAction.do?projectID=" + p + "&fiscalYear=2026&restypeid=0&rootprojectid=" + p);
		assertTrue(page, page.contains("基准人头") && page.contains("colid=\"2026-03\"&gt;44.0&lt;"));
		page = get("/wbs/showCountResourceViewAction.do?projectID=" + p + "&fiscalYear=2026&restypeid=0&rootprojectid=" + p);
		assertTrue(page, page.contains("Line Name=\"可用资源\""));

		page = get("/wbs/showPersonCollectTreeAction.do?projectID=" + p + "&fiscalYear=2026&fintype=1&restypeid=0");
		assertTrue(page, page.contains("人头项目") && page.contains("colid=\"2026-03\"&gt;44.0&lt;"));
		assertTrue(page, page.contains("NodeType id=\"N0\""));
		page = get("/wbs/showPersonCollectViewAction.do?projectID=" + p + "&fiscalYear=2026&fintype=1&restypeid=0");
		assertTrue(page, page.contains("Line Name=\"员工\"") && page.contains("Value=\"44.0\""));
	}

	/** The money tree's baseline is the project's latest cost baseline, not a later income one. */
	public void testMoneyBaselineLeavesOutTheIncomeBaseline() throws Exception {
		long p = newProject("资金基准项目");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (9961, 0, '合同收入', '9961', 1, 0)");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'0',2,2026,1,250),(?,2000,0,'1',9961,2026,1,9000)", p, p);
		try {
			String page = get("/wbs/showCountMoneyTreeAction.do?projectID=" + p + "&fiscalYear=2026&ifAllFiscal=null");
			assertTrue(page, page.contains("colid=\"jizhun\"&gt;250.00&lt;"));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9961");
		}
	}

	/** The money chart's available funds of a program (type 0) are its latest cost baseline, not a later income one. */
	public void testMoneyChartLeavesOutTheIncomeBaseline() throws Exception {
		long p = newProject("资金图表项目");
		long income = newId("financetypeid");
		exec("update pj_baseinfo set type=0 where projectid=?", p);
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (?, 0, '图表收入', ?, 1, 0)", income, String.valueOf(income));
		exec("insert into pj_financebudget(projectid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,'0',2,2026,2,1000,0)", p);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,'0',2,2026,2,1000),(?,2000,'1',?,2026,5,9000)", p, p, income);
		try {
			String page = get("/wbs/showCountMoneyViewAction.do?projectID=" + p + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=" + p);
			assertTrue(page, page.contains("Line Name=\"可用资金\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"0.0\" /&gt;&lt;Series Index=\"3\" Value=\"1000.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = ?", income);
		}
	}

	/** The money chart of a program, as its money tree, allocates its sub-program's budget, not that of the projects below the sub-program. */
	public void testMoneyChartAllocatesTheSubProgramOnly() throws Exception {
		long t = newProject("顶层项目群"), m = newProject("中间项目群"), p = newProject("下层项目");
		String k = String.format("%04d", t % 10000);
		exec("update pj_baseinfo set type=0 where projectid in (?,?)", t, m);
		exec("update pj_baseinfo set parentprojectid=?, sequencekey=? where projectid=?", t, k + "0001", m);
		exec("update pj_baseinfo set parentprojectid=?, sequencekey=? where projectid=?", m, k + "00010001", p);
		for (long[] b : new long[][] {{m, 2, 400}, {p, 3, 150}}) {
			exec("insert into pj_financebudget(projectid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,'0',2,2026,?,?,0)", b[0], b[1], b[2]);
			exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget) values(?,1000,'0',2,2026,?,?)", b[0], b[1], b[2]);
		}
		String page = get("/wbs/showCountMoneyViewAction.do?projectID=" + t + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=" + t);
		assertTrue(page, page.contains("Line Name=\"分配资金\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"0.0\" /&gt;"
				+ "&lt;Series Index=\"3\" Value=\"400.0\" /&gt;&lt;Series Index=\"4\" Value=\"0.0\""));
	}

	/** The person chart counts a task's resource budget beside the project's baseline once, as the person tree does. */
	public void testPersonChartCountsTheBaselineOnceBesideATask() throws Exception {
		long p = newProject("任务人头项目"), t = newId("taskid");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,'人头任务',0)", t, p);
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,taskid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,0,1,1,2026,3,15,0),(?,null,?,null,1,2026,3,6,0)",
				newId("resourcebudgetid"), p, newId("resourcebudgetid"), t);
		exec("insert into pj_resourcebudget_his(projectid,projectver,taskid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,1,0,1,1,2026,3,15,0)", p);
		String page = get("/wbs/showPersonCollectTreeAction.do?projectID=" + p + "&fiscalYear=2026&fintype=0&restypeid=0");
		assertTrue(page, page.contains("colid=\"2026-03\"&gt;15.0&lt;"));
		page = get("/wbs/showPersonCollectViewAction.do?projectID=" + p + "&fiscalYear=2026&fintype=0&restypeid=0");
		assertTrue(page, page.contains("Line Name=\"员工\"&gt;&lt;Series Index=\"1\" Value=\"1.25\""));
	}

	/** The resource chart of a program allocates a task's resource budget beside its project's baseline once, as the resource tree does. */
	public void testResourceChartAllocatesTheBaselineOnceBesideATask() throws Exception {
		long t = newProject("资源项目群"), p = newProject("资源下层项目"), k = newId("taskid");
		exec("update pj_baseinfo set type=0 where projectid=?", t);
		exec("update pj_baseinfo set parentprojectid=?, sequencekey=? where projectid=?", t, String.format("%04d", t % 10000) + "0001", p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,'资源任务',0)", k, p);
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,taskid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,0,1,1,2026,3,4,0),(?,null,?,null,1,2026,3,6,0)",
				newId("resourcebudgetid"), p, newId("resourcebudgetid"), k);
		exec("insert into pj_resourcebudget_his(projectid,projectver,taskid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,1,0,1,1,2026,3,4,0)", p);
		String page = get("/wbs/showCountResourceTreeAction.do?projectID=" + t + "&fiscalYear=2026&restypeid=0&rootprojectid=" + t);
		assertTrue(page, page.contains("分配资源") && page.contains("colid=\"2026-03\"&gt;4.0&lt;"));
		page = get("/wbs/showCountResourceViewAction.do?projectID=" + t + "&fiscalYear=2026&restypeid=0&rootprojectid=" + t);
		assertTrue(page, page.contains("Line Name=\"分配资源\"&gt;&lt;Series Index=\"1\" Value=\"0.3333333333333333\""));
	}
}
