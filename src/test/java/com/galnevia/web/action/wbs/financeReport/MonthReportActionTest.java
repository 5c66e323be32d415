package com.galnevia.web.action.wbs.financeReport;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The monthly finance report of a project: planned (latest budget version) against actual cost per
 * fiscal period, from the project's finance budget (rows the budget screens would write), and the
 * workload chart's XML; the detail report per cost category.
 */
public class MonthReportActionTest extends RecordTestSupport {

	public void testPlannedAgainstActualPerPeriod() throws Exception {
		String account = projectid;
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,payback,delflag) values('0',?,0,'差旅费',?,0,0)",
				account, account);
		exec("insert into pj_financebudget(projectid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,?,2026,11,1000,800,0)", projectid, account);
		exec("insert into pj_financebudget(projectid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,?,2026,12,1200,300,0)", projectid, account);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values(?,1,'0',?,2026,11,900,0)", projectid, account);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values(?,2,'0',?,2026,11,1000,0)", projectid, account);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values(?,2,'0',?,2026,12,1200,0)", projectid, account);

		String page = post("/wbs/financeReport/monthReportAction.do", "projectID", projectid);
		int nov = page.indexOf(">2026-11<"), dec = page.indexOf(">2026-12<");
		assertTrue(page, nov > 0 && dec > nov);
		String november = page.substring(nov, dec);
		assertTrue(november, november.contains(">800.0<") && november.contains(">1000.0<") && !november.contains(">900.0<"));
		assertTrue(page.substring(dec), page.substring(dec).contains(">300.0<"));

		// a month with both planned days (10) and reported hours (6) shows both
		exec("insert into pj_resourcebudget_dc(budgetid,projectid) values(?,?)", projectid, projectid);
		exec("insert into pj_resourcebudgetfiscal_dc(budgetid,fiscalyear,fiscalnumber,workload) values(?,2026,11,10)", projectid);
		exec("insert into pj_reportmanhour(projectcode,reporttime,manhour) values(?,'2026-11-15',6)", "P" + projectid);
		try {
			page = post("/wbs/financeReport/performanceGraphAction.do", "projectID", projectid);
		} finally {
			exec("delete from pj_resourcebudgetfiscal_dc where budgetid=?", projectid);
			exec("delete from pj_resourcebudget_dc where budgetid=?", projectid);
			exec("delete from pj_reportmanhour where projectcode=?", "P" + projectid);
		}
		assertTrue(page, page.contains("Header=\"工作量对比分析图\"") && page.contains("计划人日数\"&gt;&lt;Series Value=\"10.0\"")
				&& page.contains("实际人日数\"&gt;&lt;Series Value=\"6.0\""));
	}

	/** The plan of a period is the latest cost baseline's, not a later income baseline's; the actual leaves out the actual income. */
	public void testPlanTakesTheLatestCostBaseline() throws Exception {
		post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", "月报成本" + projectid, "accountCode", "YC", "radiobutton", "0");
		String cost = queryOne("select financetypeid from cfg_financeaccountpara where name=?", "月报成本" + projectid);
		String page = post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", "月报收入" + projectid, "accountCode", "YS", "fiscal", "on", "payback", "on");
		String income = page.replaceAll("(?s).*id=\"financeTypeId\">(\\d+)<.*", "$1");
		exec("insert into pj_financebudget(projectid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,'0',?,2026,11,1000,800,0)", projectid, cost);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget) values(?,1,'0',?,2026,11,1000,0),(?,2,'1',?,2026,11,5000,0)",
				projectid, cost, projectid, income);
		try {
			post("/finance/actualcost/saveActualCostAction.do", "projectID", projectid, "fiscalYear", "2026", "fiscalMonth", "11", "paraid", "1", "finanID", income, "finan_11_" + income, "5000");
			page = post("/wbs/financeReport/monthReportAction.do", "projectID", projectid);
			assertTrue(page, page.contains("<th>planbudget</th><td>1000.0</td>") && page.contains("<th>actualbudget</th><td>800.0</td>"));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid in (?,?)", cost, income);
		}
	}

	/**
	 * The detail report gives a cost category (客户现场人工) the planned cost of its accounts in the latest budget version, their
	 * actual cost and the rate; it read the categories under the alias KEY, which MariaDB refused unquoted.
	 */
	public void testDetailReportSumsACategory() throws Exception {
		long id = Long.parseLong(queryOne("select greatest(nvl(max(financetypeid),0)+1,800000) from cfg_financeaccountpara"));
		exec("insert into cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,payback,delflag)"
				+ " values('0',?,0,'客户现场人工',?,0,0),('0',?,?,'驻场人员',?,0,0)", id, "D" + projectid, id + 1, id, "D" + projectid + "0001");
		exec("insert into pj_financebudget(projectid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget,delflag) values(?,?,2026,11,1000,300,0)", projectid, id + 1);
		exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,actualbudget)"
				+ " values(?,1,'0',?,2026,11,900,0),(?,2,'0',?,2026,11,1200,0)", projectid, id + 1, projectid, id + 1);
		try {
			String page = post("/wbs/financeReport/detailReportAction.do", "projectID", projectid);
			assertTrue(page, page.contains("<th>actualbudget</th><td>300.0</td></tr><tr><th>name</th><td>客户现场人工</td></tr>"
					+ "<tr><th>planbudget</th><td>1200.0</td></tr><tr><th>rate</th><td>25.0</td>"));
		} finally {
			exec("delete from cfg_financeaccountpara where financetypeid in (?,?)", id, id + 1);
		}
	}
}
