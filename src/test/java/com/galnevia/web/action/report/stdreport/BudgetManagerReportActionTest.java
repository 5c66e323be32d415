package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Budget summary (budgetManagerReportService): budget per finance account and month from budgetdetails,
 * sub-accounts rolled into their account, top accounts into the total.
 */
public class BudgetManagerReportActionTest extends WebTestCase {

	private static final String Q = "/report/stdreport/budgetManagerReportAction.do?themethod=initBudgetSumReport&uncosttype=&departmentid=&containsub=";

	public void testBudgetSum() throws Exception {
		exec("insert into cfg_financeaccountpara(financetypeid, name, sequencekey, delflag) values (9911, '差旅预算', '9911', 0), (9912, '交通预算', '99110001', 0), (9913, '设备预算', '9913', 0)");
		exec("insert into budgetdetails(money, costsubject, occurdate) values (100, 9911, date'2024-01-05'), (50, 9912, date'2024-01-20'), (300, 9913, date'2024-02-03'), (70, 9913, date'2024-03-03')");
		login();
		String r = get(Q + "&dumpExcel=0&costtype=9911,9913&monthList=2024-01,2024-02");
		assertEquals("{'successProperty':true,'totalProperty':'5',root:[{type:'总计',month1:'150.00',month2:'300.00',isChartData:'true',isSpace:'0'},"
				+ "{type:'差旅预算',month1:'150.00',month2:'0.00',isChartData:'false',isSpace:'1'},{type:'设备预算',month1:'0.00',month2:'300.00',isChartData:'false',isSpace:'1'}]}", r);

		// without the accounts asked for the report cannot be made
		r = get(Q + "&dumpExcel=0&monthList=2024-01");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}
}
