/*
 * Creates departments under the head office, with fiscal-year budgets and project baselines, and
 * reads the department money, resource, headcount and cost views. Each view is checked in its tree
 * form (cells keyed by colid) and its chart form (Line and Series values), and both arrive
 * HTML-escaped inside the page. newDept and deptWithBaselines build the data. The current budget
 * differs from the baseline so that an assertion can tell which one was read. The finally blocks
 * delete only the income account row.
 */
package com.galnevia.web.action.org;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * A department's money, resource and headcount statistics: its own budgets (dpt_departmentbudget,
 * dpt_resourcebudget) and the resource budgets of its projects, per period of 2026.
 */
public class DeptCostViewTest extends ProjectTestCase {

	/** A department under the head office. */
	static long newDept(String name) throws Exception {
		// The sequence key is "1000" plus the id's last four digits, zero-padded. Id 123456 gives
		// "10003456" and id 42 gives "10000042".
		long id = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,?,?,1,0)",
				id, name, "1000" + String.format("%04d", id % 10000));
		return id;
	}

	public void testMoneyViewsShowTheDepartmentsBudget() throws Exception {
		long d = newDept("资金部门");
		// Plan 800 in period 1 (actual 100) and plan 400 in period 2. The row ids reuse the
		// department id and the id after it.
		exec("insert into dpt_departmentbudget(benefitid,departmentid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag)"
				+ " values(?,?,'0',2,2026,1,800,100,0),(?,?,'0',2,2026,2,400,0,0)", d, d, d + 1, d);
		String page = get("/org/showDeptCountMoneyTreeAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=null");
		// The available-funds cell is the sum of the plans, 800 + 400 = 1200.00; the actual 100
		// does not reduce it.
		assertTrue(page, page.contains("资金部门") && page.contains("colid=\"keyong\"&gt;1200.00&lt;"));
		page = get("/org/showDeptCountMoneyViewAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=0");
		// The chart holds 0.0 at Series 1, period 1's 800 at Series 2 and period 2's 400 at Series
		// 3.
		assertTrue(page, page.contains("Line Name=\"可用资金\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"800.0\" /&gt;&lt;Series Index=\"3\" Value=\"400.0\""));
	}

	public void testResourceViewsShowTheDepartmentsResources() throws Exception {
		long d = newDept("资源部门");
		exec("insert into dpt_resourcebudget(resourcebudgetid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,actualcost,delflag)"
				+ " values(?,?,1,2026,1,22,11,0),(?,?,1,2026,2,44,0,0)", d, d, d + 1, d);
		String page = get("/org/showDeptCountResourceTreeAction.do?deptID=" + d + "&fiscalYear=2026&restypeid=0");
		// The average cell is the year's total over twelve periods: (22 + 44) / 12 = 5.5.
		assertTrue(page, page.contains("可用资源") && page.contains("colid=\"2026-01\"&gt;22.0&lt;") && page.contains("colid=\"2026-02\"&gt;44.0&lt;")
				&& page.contains("colid=\"avg\"&gt;5.5&lt;"));
		page = get("/org/showDeptCountResourceViewAction.do?deptID=" + d + "&fiscalYear=2026&restypeid=0");
		// The resource chart's first point is that same yearly average, 5.5.
		assertTrue(page, page.contains("Line Name=\"可用资源\"&gt;&lt;Series Index=\"1\" Value=\"5.5\""));
	}

	public void testHeadcountViewsSumTheProjectsResourceBudgets() throws Exception {
		long d = newDept("人力部门");
		long p = newProject("人力项目");
		exec("update pj_baseinfo set departmentid=? where projectid=?", d, p);
		// The department reaches this budget only through the project's departmentid, set just
		// above. The budget row id reuses the project id.
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,?,1,2026,3,44,0)", p, p, d);
		String page = get("/org/showDepPersonCollectTreeAction.do?deptID=" + d + "&fiscalYear=2026&fintype=1&restypeid=0");
		// The project's period-3 budget of 44 lands in the 2026-03 column of the department's
		// headcount tree.
		assertTrue(page, page.contains("人力部门") && page.contains("colid=\"2026-03\"&gt;44.0&lt;"));
		page = get("/org/showDeptPersonCollectViewAction.do?deptID=" + d + "&fiscalYear=2026&fintype=1&restypeid=0");
		assertTrue(page, page.contains("Line Name=\"员工\"") && page.contains("Value=\"44.0\""));
	}

	/** A department whose project has a cost baseline (250) and a later income baseline (9000) on an income account of the given id. */
	static long deptWithBaselines(String name, int income) throws Exception {
		long d = newDept(name);
		long p = newProject(name + "项目");
		exec("update pj_baseinfo set departmentid=? where projectid=?", d, p);
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (?, 0, '部门资金收入', ?, 1, 0)", income, String.valueOf(income));
		// The current cost budget is 300. It differs from the baseline of 250, so a view that read
		// the live budget would show 300 instead.
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		// Version 1000 holds the cost baseline of 250, and the newer version 2000 holds 9000 on
		// the income account. Taking the highest version regardless of account would give 9000
		// instead of 250.
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'0',2,2026,1,250),(?,2000,0,'1',?,2026,1,9000)", p, p, income);
		return d;
	}

	/** The funds allocated to a department's project are its latest cost baseline, not a later income one. */
	public void testMoneyTreeAllocatesTheProjectsCostBaseline() throws Exception {
		long d = deptWithBaselines("基准资金部门", 9967);
		try {
			String page = get("/org/showDeptCountMoneyTreeAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=null");
			// The allocated-funds cell must be the cost baseline, 250.00, not 9000 or the current
			// 300.
			assertTrue(page, page.contains("colid=\"fenpei\"&gt;250.00&lt;"));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9967");
		}
	}

	/** The money chart allocates the project's latest cost baseline to its period, not a later income one. */
	public void testMoneyViewAllocatesTheProjectsCostBaseline() throws Exception {
		long d = deptWithBaselines("基准图表部门", 9968);
		try {
			String page = get("/org/showDeptCountMoneyViewAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=null&rootprojectid=0");
			assertTrue(page, page.contains("Line Name=\"分配资金\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"250.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9968");
		}
	}

	/** The department's cost tree takes each project's latest cost baseline, not a later income one. */
	public void testCostTreeTakesTheProjectsCostBaseline() throws Exception {
		// Reserves a fresh account id from the generator instead of a fixed number.
		int income = (int) newId("financetypeid");
		long d = deptWithBaselines("成本基准部门", income);
		try {
			String page = get("/org/showDeptCostTreeAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=1&costType=1");
			assertTrue(page, page.contains("colid=\"jizhun\"&gt;250.00&lt;"));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = ?", income);
		}
	}

	/** The department's cost chart puts each project's latest cost baseline in its period, not a later income one. */
	public void testCostViewTakesTheProjectsCostBaseline() throws Exception {
		int income = (int) newId("financetypeid");
		long d = deptWithBaselines("成本图表部门", income);
		try {
			String page = get("/org/showDeptCostViewAction.do?deptID=" + d + "&fiscalYear=2026&ifAllFiscal=1&costType=1");
			assertTrue(page, page.contains("Line Name=\"汇总基准\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"250.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = ?", income);
		}
	}

	/**
	 * A task's cost and resource budgets take the task's own baseline: the project's cost baseline (250, period 1) and
	 * resource baseline (15 in period 3) are counted once, not again beside the task's 9 and 6.
	 */
	public void testTaskBudgetsCountTheProjectsBaselineOnce() throws Exception {
		long d = newDept("任务预算部门");
		long p = newProject("任务预算项目");
		long t = newId("taskid");
		exec("update pj_baseinfo set departmentid=? where projectid=?", d, p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,'任务预算任务',0)", t, p);
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		// The task's budget row has no projectid; it belongs to the project only through the task.
		exec("insert into pj_financebudget(taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,'0',2,2026,3,9,0)", t);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget) values(?,1000,0,'0',2,2026,1,250)", p);
		// The resource budget row ids come from the generator, unlike the rows above that reuse
		// department or project ids.
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,taskid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,0,?,1,2026,3,10,0)", newId("resourcebudgetid"), p, d);
		exec("insert into pj_resourcebudget(resourcebudgetid,taskid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,1,2026,3,6,0)", newId("resourcebudgetid"), t);
		exec("insert into pj_resourcebudget_his(projectid,projectver,taskid,resourcetypeid,fiscalyear,fiscalnumber,plancost) values(?,1000,0,1,2026,3,15)", p);
		String q = "Action.do?deptID=" + d + "&fiscalYear=2026&";
		String page = get("/org/showDeptCostTree" + q + "ifAllFiscal=1&costType=1");
		// The baseline stays 250, while the plan adds the project's live 300 to the task's 9,
		// giving 309.00.
		assertTrue(page, page.contains("colid=\"jizhun\"&gt;250.00&lt;") && page.contains("colid=\"jihua\"&gt;309.00&lt;"));
		page = get("/org/showDeptCostView" + q + "ifAllFiscal=1&costType=1");
		// Series 3 stays 0.0, so the task's 9 in period 3 is not added to the baseline.
		assertTrue(page, page.contains("Line Name=\"汇总基准\"&gt;&lt;Series Index=\"1\" Value=\"0.0\" /&gt;&lt;Series Index=\"2\" Value=\"250.0\" /&gt;&lt;Series Index=\"3\" Value=\"0.0\""));
		// Period 3 shows the project's resource baseline of 15, not 15 + 6 = 21 with the task
		// added, nor the live 10 + 6 = 16.
		assertTrue(get("/org/showDepPersonCollectTree" + q + "fintype=0&restypeid=0").contains("colid=\"2026-03\"&gt;15.0&lt;"));
		// The chart's first point is the yearly average of that baseline: 15 / 12 = 1.25.
		assertTrue(get("/org/showDeptPersonCollectView" + q + "fintype=0&restypeid=0").contains("Line Name=\"员工\"&gt;&lt;Series Index=\"1\" Value=\"1.25\""));
	}
}
