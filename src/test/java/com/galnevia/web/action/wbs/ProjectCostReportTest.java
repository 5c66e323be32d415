package com.galnevia.web.action.wbs;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 项目成本表与成本图（financeReportService1）：录入的实际成本按科目汇总到项目行。
 */
public class ProjectCostReportTest extends FinanceTestCase {

	public void testCostTableAndGraphShowActualCost() throws Exception {
		login();
		long p = addProject("成本报表项目");
		exec("update pj_baseinfo set sequencekey=?, parentprojectid=0, departmentid=1 where projectid=?", "R" + p, p);
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,1)", p);
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,2)", p);
		post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026", "fiscalMonth", "3",
				"paraid", "0", "finanID", "1", "finanID", "2", "finan_3_1", "1000", "finan_3_2", "300");
		// a subproject's 200 is summed into the project's subproject row, leaving 1100 as the difference
		long c = addProject("成本子项目");
		exec("update pj_baseinfo set sequencekey=?, parentprojectid=?, departmentid=1 where projectid=?", "R" + p + "0001", p, c);
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,1)", c);
		post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + c, "fiscalYear", "2026", "fiscalMonth", "3", "paraid", "0", "finanID", "1", "finan_3_1", "200");

		String page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("成本报表项目") && page.contains("shiji\"&gt;1300.0") && page.contains("shiji\"&gt;1100.0"));
		page = get("/wbs/showCostViewAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("id=\"xmlStr1\"") && page.contains("1300"));

		// 项目号必须是数字
		page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=x" + p);
		assertTrue(page, page.contains("id=\"errorMessage\""));
	}

	/** 一千万以上的成本在成本表和成本图里照常写出数字，不写成科学计数法（1.23456789E7）。 */
	public void testCostTableWritesLargeCostInFull() throws Exception {
		login();
		long p = addProject("大额成本项目");
		exec("update pj_baseinfo set sequencekey=?, parentprojectid=0, departmentid=1 where projectid=?", "L" + p, p);
		exec("insert into pj_financerefence(projectid,financetypeid) values(?,1)", p);
		post("/finance/actualcost/saveActualCostAction.do", "projectID", "" + p, "fiscalYear", "2026", "fiscalMonth", "3",
				"paraid", "0", "finanID", "1", "finan_3_1", "12345678.9");
		String page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("shiji\"&gt;12345678.9&lt;"));
		// 成本图的数据点同样写全数
		page = get("/wbs/showCostViewAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("Value=\"12345678.9\""));
	}

	/** 单一年度的收入表：基准按该年度取，与该年度的计划相比，不含其他年度的基准。 */
	public void testIncomeTableTakesTheBaselineOfTheYear() throws Exception {
		login();
		long p = addProject("收入报表项目");
		exec("update pj_baseinfo set sequencekey=?, parentprojectid=0, departmentid=1 where projectid=?", "S" + p, p);
		String page = post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", "报表收入", "accountCode", "BR", "fiscal", "on", "payback", "on");
		String income = page.replaceAll("(?s).*id=\"financeTypeId\">(\\d+)<.*", "$1");
		try {
			exec("insert into pj_financebudget(projectid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,'1',?,2026,1,650,0),(?,'1',?,2027,1,1000,0)", p, income, p, income);
			exec("insert into pj_financebudget_his(projectid,projectver,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget) values(?,1000,'1',?,2026,1,650),(?,1000,'1',?,2027,1,1000)", p, income, p, income);
			page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=1&projectID=" + p);
			assertTrue(page, page.contains("jizhun\"&gt;650.0") && page.contains("jihua\"&gt;650.0") && page.contains("jihua-jizhun\"&gt;0.0"));
		} finally {
			exec("delete from pj_financebudget where projectid=?", p);
			exec("delete from pj_financebudget_his where projectid=?", p);
			exec("delete from cfg_financeaccountpara where financetypeid=?", income);
		}
	}
}
