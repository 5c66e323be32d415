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

		String page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("成本报表项目") && page.contains("shiji\"&gt;1300.0"));
		page = get("/wbs/showCostViewAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=" + p);
		assertTrue(page, page.contains("id=\"xmlStr1\"") && page.contains("1300"));

		// 项目号必须是数字
		page = get("/wbs/showCostTreeAction.do?fiscalYear=2026&ifAllFiscal=1&costType=0&projectID=x" + p);
		assertTrue(page, page.contains("id=\"errorMessage\""));
	}
}
