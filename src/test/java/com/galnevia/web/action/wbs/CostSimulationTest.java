package com.galnevia.web.action.wbs;

/**
 * Cost and resource simulations (countCostSimulation, countRessimulation): per period, the budget that is
 * available (a department's own budget, or the project's) against what each project plans.
 */
public class CostSimulationTest extends ProjectTestCase {

	static final String ARGS = "&datatype=0&smlttypeid=1&uplttypeid=1&fxld=0&startyear=2026&endyear=2026";

	public void testDepartmentSimulations() throws Exception {
		long d = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,'测算部门',?,1,0)",
				d, "1000" + String.format("%04d", d % 10000));
		exec("insert into dpt_departmentbudget(benefitid,departmentid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag)"
				+ " values(?,?,'0',2,2026,1,800,0),(?,?,'0',2,2026,2,400,0)", d, d, d + 1, d);
		exec("insert into dpt_resourcebudget(resourcebudgetid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,1,2026,1,22,0)", d, d);
		long p = newProject("测算部门项目");
		exec("update pj_baseinfo set departmentid=? where projectid=?", d, p);
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,?,1,2026,3,44,0)", p, p, d);

		String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=dept&actionName=countdptcostsimulation&projectORDeptID=" + d + ARGS);
		assertTrue(page, page.contains("测算部门项目") && page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"800.0\" /&gt;&lt;Series Value=\"400.0\"")
				&& page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"300.0\""));
		// cost types 3 and 4 read the department's plan budget too
		page = get("/wbs/showCountDptcostSimulViewAtion.do?type=dept&actionName=countdptcostsimulation&projectORDeptID=" + d + ARGS.replace("uplttypeid=1", "uplttypeid=3"));
		assertTrue(page, page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"800.0\" /&gt;&lt;Series Value=\"400.0\""));
		page = get("/wbs/showCountDptResSimulViewAtion.do?type=dept&actionName=countdptressimulation&projectORDeptID=" + d + ARGS);
		assertTrue(page, page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"22.0\"")
				&& page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"0.0\" /&gt;&lt;Series Value=\"0.0\" /&gt;&lt;Series Value=\"44.0\""));
	}

	/** A department without projects shows its available resources and no simulated line. */
	public void testDepartmentWithoutProjects() throws Exception {
		long d = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,'空测算部门',?,1,0)",
				d, "1000" + String.format("%04d", d % 10000));
		exec("insert into dpt_resourcebudget(resourcebudgetid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,1,2026,1,22,0)", d, d);
		String page = get("/wbs/showCountDptResSimulViewAtion.do?type=dept&actionName=countdptressimulation&projectORDeptID=" + d + ARGS);
		assertTrue(page, page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"22.0\"") && !page.contains("Line Name="));
	}

	public void testProjectSimulations() throws Exception {
		long p = newProject("测算项目");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		exec("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values(?,?,1,1,2026,3,44,0)", p, p);

		String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=project&actionName=countpjcostsimulation&projectORDeptID=" + p + ARGS);
		assertTrue(page, page.contains("测算项目") && page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"300.0\"")
				&& page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"300.0\""));
		page = get("/wbs/showCountDptResSimulViewAtion.do?type=project&actionName=countpjressimulation&projectORDeptID=" + p + ARGS);
		assertTrue(page, page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"0.0\" /&gt;&lt;Series Value=\"0.0\" /&gt;&lt;Series Value=\"44.0\""));
	}

	/** On the baseline, the simulated and the available cost take the project's latest cost baseline, not a later income one. */
	public void testProjectSimulationOnTheCostBaseline() throws Exception {
		long p = newProject("测算基准项目");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (9962, 0, '测算收入', '9962', 1, 0)");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0)", p);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'0',2,2026,1,250),(?,2000,0,'1',9962,2026,1,9000)", p, p);
		try {
			String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=project&actionName=countpjcostsimulation&projectORDeptID=" + p + ARGS.replace("smlttypeid=1", "smlttypeid=0"));
			assertTrue(page, page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"250.0\""));
			page = get("/wbs/showCountDptcostSimulViewAtion.do?type=project&actionName=countpjcostsimulation&projectORDeptID=" + p + ARGS.replace("uplttypeid=1", "uplttypeid=0"));
			assertTrue(page, page.contains("Extra Name=\"可用成本\"&gt;&lt;Series Value=\"250.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9962");
		}
	}

	/** On the baseline, the simulated income takes the project's latest income baseline, not a later cost one. */
	public void testProjectIncomeSimulationOnTheIncomeBaseline() throws Exception {
		long p = newProject("收入基准项目");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (9963, 0, '测算收入', '9963', 1, 0)");
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'1',9963,2026,1,700,0)", p);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'1',9963,2026,1,650),(?,2000,0,'0',2,2026,1,40)", p, p);
		try {
			String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=project&actionName=countpjcostsimulation&projectORDeptID=" + p
					+ ARGS.replace("datatype=0", "datatype=1").replace("smlttypeid=1", "smlttypeid=0"));
			assertTrue(page, page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"650.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9963");
		}
	}

	public void testDepartmentSimulationOnTheCostBaseline() throws Exception {
		long p = departmentWithBaselines("成本基准部门", 9964);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'0',2,2026,1,250),(?,2000,0,'1',9964,2026,1,9000)", p, p);
		long d = Long.parseLong(queryOne("select departmentid from pj_baseinfo where projectid=?", p));
		try {
			String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=dept&actionName=countdptcostsimulation&projectORDeptID=" + d + ARGS.replace("smlttypeid=1", "smlttypeid=0"));
			assertTrue(page, page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"250.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9964");
		}
	}

	public void testDepartmentIncomeSimulationOnTheIncomeBaseline() throws Exception {
		long p = departmentWithBaselines("收入基准部门", 9965);
		exec("insert into pj_financebudget_his(projectid,projectver,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget)"
				+ " values(?,1000,0,'1',9965,2026,1,650),(?,2000,0,'0',2,2026,1,40)", p, p);
		long d = Long.parseLong(queryOne("select departmentid from pj_baseinfo where projectid=?", p));
		try {
			String page = get("/wbs/showCountDptcostSimulViewAtion.do?type=dept&actionName=countdptcostsimulation&projectORDeptID=" + d
					+ ARGS.replace("datatype=0", "datatype=1").replace("smlttypeid=1", "smlttypeid=0"));
			assertTrue(page, page.contains("Line Name=\"" + p + "\"&gt;&lt;Series Value=\"650.0\""));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid = 9965");
		}
	}

	/** A department's simulations on the baseline take each project's latest baseline of cost, or of income, alone. */
	private long departmentWithBaselines(String name, int income) throws Exception {
		long d = newId("departmentid");
		exec("insert into dpt_department(departmentid,departmentname,sequencekey,superiordepartmentid,delflag) values(?,?,?,1,0)",
				d, name, "1000" + String.format("%04d", d % 10000));
		long p = newProject(name + "项目");
		exec("update pj_baseinfo set departmentid=? where projectid=?", d, p);
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, paraid, delflag) values (?, 0, '部门测算收入', ?, 1, 0)", income, String.valueOf(income));
		exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0),(?,0,'1',?,2026,1,700,0)", p, p, income);
		return p;
	}
}
