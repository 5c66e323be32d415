package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.web.action.finance.FinanceTestCase;

/**
 * 预算项、费用项表单上带 类别、成本科目 的项，在预算/费用一览表中计入其科目（差旅费，类别 4 一般费用）。
 */
public class BudgetFeeAccountTest extends FinanceTestCase {

	/** 打开 part 的新建表单（它列出 类别 与 成本科目），经保存表单在项目上新建一项，返回一览表中该科目 2029-07 的一行。 */
	private static String enterAndReport(String part, String objectID, String stat, String money) throws Exception {
		String info = "budgetManager".equals(part) ? "budgetManagerInfoAction" : "feeManagerInfoAction";
		String form = get("/finance/" + part + "/" + info + ".do?objectID=" + objectID + "&workItemID=0&projectID=");
		assertTrue(form, form.contains("<td>成本科目</td>") && form.contains("<td>一般费用</td>"));
		assertTrue(saveItem(part, objectID, String.valueOf(addProject("科目项目")), "name", "0", "trip", "money", "2", money, "occurdate", "8",
				"2029-07-10", "costtype", "11", "4", "costsubject", "11", "2", "stageid", "11", "", "objstat", "0", stat).startsWith("{'success':true"));
		return get("/report/stdreport/budgetManagerReportAction.do?themethod=" + ("budgetManager".equals(part) ? "initBudgetSumReport" : "initFeeSumReport")
				+ "&uncosttype=&departmentid=&containsub=&dumpExcel=0&costtype=010,2&monthList=2029-07");
	}

	public void testBudgetItemCountsInItsAccount() throws Exception {
		login();
		String r = enterAndReport("budgetManager", "45", "905", "500");
		assertTrue(r, r.contains("{type:'差旅费',month1:'500.00',"));
	}

	public void testFeeItemCountsInItsAccount() throws Exception {
		login();
		String r = enterAndReport("feeManager", "46", "907", "120");
		assertTrue(r, r.contains("{type:'差旅费',month1:'120.00',"));
	}
}
