package com.galnevia.web.action.system.financecalendar;

import com.galnevia.WebTestCase;

/**
 * Finance setup: fiscal calendar, cost and income subjects, finance categories and the general settings.
 */
public class FinanceSetupTest extends WebTestCase {

	public void testFiscalCalendar() throws Exception {
		login();
		String max = queryOne("select max(fiscalyear) from cfg_fiscalyearpara where delflag=0");
		int y = max == null ? 2030 : Integer.parseInt(max) + 1;
		String page = post("/system/financecalendar/produceFinanceCalendarAction.do", "periodYear", "4", "startYear", "" + y, "startDay", y + "-01-01", "produceYear", "2");
		assertTrue(page, page.contains("FY" + (y % 100 + 1) + "-04"));
		post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + y, "startday", y + "-01-01", "produceyear", "2");
		assertEquals("8", queryOne("select count(*) from cfg_fiscalyearpara where fiscalyear in (?,?) and delflag=0", y, y + 1));
		// the project search offers the saved fiscal years at once
		assertTrue(get("/wbs/initSearchProjectAction2.do?type=1").contains("<td>" + (y + 1) + "</td>"));
		assertEquals(y + "-06-30", queryOne("select to_char(enddate,'YYYY-MM-DD') from cfg_fiscalyearpara where fiscalyear=? and fiscalnumber=2", y));
		// the calendar's list shows the saved periods
		page = post("/system/financecalendar/viewFinanceCalendarAction.do", "currentPage", "1", "pageSize", "1000");
		assertTrue(page, page.contains("FY" + (y % 100 + 1) + "-04"));
		page = post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + y, "startday", (y + 2) + "-01-01", "produceyear", "1");
		assertTrue(page, page.contains("生成的财年比已有的财年小，不能生成"));
		page = post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + (y + 2), "startday", (y + 1) + "-12-01", "produceyear", "1");
		assertTrue(page, page.contains("生成的最小日期比已有的日期小，不能生成"));
		page = post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "abc", "startday", y + "-01-01", "produceyear", "2");
		assertTrue(page, page.contains("请确认开始年份是数字"));
	}

	public void testFiscalYearsFromAMonthEndKeepTheirStartDay() throws Exception {
		login();
		int y = Integer.parseInt(queryOne("select max(fiscalyear) from cfg_fiscalyearpara where delflag=0")) + 1;
		String page = post("/system/financecalendar/produceFinanceCalendarAction.do", "periodYear", "12", "startYear", "" + y, "startDay", y + "-01-31", "produceYear", "2");
		assertTrue(page, page.contains((y + 1) + "-1-31"));
		String max = queryOne("select max(fiscalyearid) from cfg_fiscalyearpara");
		try {
			post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "12", "startyear", "" + y, "startday", y + "-01-31", "produceyear", "2");
			assertEquals((y + 1) + "-01-31", queryOne("select to_char(startdate,'YYYY-MM-DD') from cfg_fiscalyearpara where fiscalyear=? and fiscalnumber=1 and delflag=0", y + 1));
		} finally {
			exec("delete from cfg_fiscalyearpara where fiscalyearid>?", max);
			reloadParameters();
		}
	}

	/** Deleting the fiscal calendar takes its years out of the project search at once. */
	public void testDeletedFiscalCalendarLeavesTheProjectSearch() throws Exception {
		login();
		String y = queryOne("select max(fiscalyear) from cfg_fiscalyearpara where delflag=0");
		String live = queryOne("select group_concat(fiscalyearid) from cfg_fiscalyearpara where delflag=0");
		try {
			post("/system/financecalendar/delFinanceCalendarAction.do");
			assertEquals("0", queryOne("select count(*) from cfg_fiscalyearpara where delflag=0"));
			assertFalse(get("/wbs/initSearchProjectAction2.do?type=1").contains("<td>" + y + "</td>"));
		} finally {
			exec("update cfg_fiscalyearpara set delflag=0 where find_in_set(fiscalyearid, ?)", live);
			reloadParameters();
		}
	}

	public void testSubjectsCategoriesAndSettings() throws Exception {
		login();
		String page = post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", "办公费", "accountCode", "6602", "radiobutton", "0");
		String parent = queryOne("select max(financetypeid) from cfg_financeaccountpara where name='办公费'");
		post("/system/costsubject/addAction.do", "financeTypeId", parent, "name", "纸张", "accountCode", "660201", "radiobutton", "0");
		assertEquals(parent, queryOne("select max(parentfinancetypeid) from cfg_financeaccountpara where name='纸张'"));
		page = post("/system/costsubject/addAction.do", "financeTypeId", parent, "name", "报销", "accountCode", "660202", "radiobutton", "1");
		assertTrue(page, page.contains("不参加损益计算科目必须独立"));
		page = post("/system/costsubject/viewCostSubjectTreeAction.do");
		assertTrue(page, page.contains("纸张"));
		// a sub-subject sits under its parent, before the next top subject
		assertTrue(page, page.indexOf("开发人工") < page.indexOf("差旅费"));
		page = post("/system/costsubject/viewCostSubjectAction.do", "method", "treeData");
		assertTrue(page, page.contains("\"_parent\":\"" + parent + "\",\"_is_leaf\":true,\"id\":" + queryOne("select max(financetypeid) from cfg_financeaccountpara where name='纸张'") + ",\"name\":\"纸张\""));
		page = post("/system/costsubject/delAction.do", "financeTypeId", parent);
		assertTrue(page, page.contains("必须是底层科目才能被删除"));
		String child = queryOne("select max(financetypeid) from cfg_financeaccountpara where name='纸张'");
		assertEquals("{success:true}", post("/system/costsubject/delAction.do", "financeTypeId", child).trim());
		assertEquals("1", queryOne("select delflag from cfg_financeaccountpara where financetypeid=?", child));
		// a labor subject's remark keeps its line break in the subject list the pages read as script
		post("/system/costsubject/addAction.do", "financeTypeId", "1", "name", "测试人工", "accountCode", "6605", "labor", "1", "remark", "a\r\nb");
		page = post("/system/resourcetypeview/searchFinanceTypeIdAction.do", "financeType", "labor", "str", "str");
		assertTrue(page, page.contains("remark:\"a\\nb\""));
		post("/system/costsubject/delAction.do", "financeTypeId", queryOne("select max(financetypeid) from cfg_financeaccountpara where name='测试人工'"));

		post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", "销售收入", "accountCode", "6001", "fiscal", "on", "payback", "on");
		assertEquals("0", queryOne("select max(payback) from cfg_financeaccountpara where name='销售收入'"));

		page = post("/system/financecategory/updateFinanceCategoryAction.do", "name", "资本性", "description", "c", "name", "费用性", "description", "o");
		assertTrue(page, page.contains("成功保存/更新2条记录"));
		assertEquals("费用性", queryOne("select name from cfg_financecategorypara where categoryid=2"));
		assertTrue(post("/system/financecategory/viewFinanceCategoryAction.do").contains("费用性"));
		page = post("/system/financecategory/updateFinanceCategoryAction.do", "name", "", "description", "c");
		assertTrue(page, page.contains("请先写入它的名称"));

		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		assertEquals("1.5", queryOne("select resfeerate from cfg_system"));
		post("/system/commonset/saveCommonsetAction.do", "currentHeading", "RMB", "ratecurrentHeading", "RMB", "currentUnits", "1",
				"decimals", "2", "dateFormat", "yyyy-MM-dd", "periodYear", "4", "budgetLookaheadyears", "3", "costLevel", "3",
				"benefitLevel", "3", "fiscalDateFormat", "FY09-01");
		assertEquals("3", queryOne("select costlevel from cfg_system"));
		page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "commonset");
		assertTrue(page, page.contains("FY09-01"));
	}

	/** A cost subject's and an income subject's edit saves the sent fields; a deleted income subject is flagged. */
	public void testSubjectsEditedAndIncomeSubjectDeleted() throws Exception {
		login();
		String n = "改" + System.currentTimeMillis() % 100000;
		post("/system/costsubject/addAction.do", "financeTypeId", "undefined", "name", n + "成本", "accountCode", "6611", "radiobutton", "0");
		String cost = queryOne("select max(financetypeid) from cfg_financeaccountpara where name=?", n + "成本");
		String page = post("/system/costsubject/updateAction.do", "financeTypeId", cost, "name", n + "成本二", "accountCode", "6612", "remark", "r",
				"fixfee", "1", "feerate", "2.5", "feeunit", "km", "isEdit", "1");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals(n + "成本二|6612|r|1|2.5|km|1", queryOne("select concat_ws('|',name,accountcode,remark,fixfee,feerate,feeunit,isedit)"
				+ " from cfg_financeaccountpara where financetypeid=?", cost));

		page = post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", n + "收入", "accountCode", "6011", "fiscal", "on", "payback", "on");
		String income = page.replaceAll("(?s).*id=\"financeTypeId\">(\\d+)<.*", "$1");
		page = post("/system/incomesubject/updateAction.do", "financeTypeId", income, "name", n + "收入二", "accountCode", "6012", "remark", "s", "card", "1");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals(n + "收入二|6012|s", queryOne("select concat_ws('|',name,accountcode,remark) from cfg_financeaccountpara where financetypeid=?", income));
		post("/system/incomesubject/delAction.do", "financeTypeId", income);
		assertEquals("1", queryOne("select delflag from cfg_financeaccountpara where financetypeid=?", income));
		assertEquals("0", queryOne("select delflag from cfg_financeaccountpara where financetypeid=?", cost));
		post("/system/costsubject/delAction.do", "financeTypeId", cost);
	}

	/** A cost subject's and an income subject's details show their saved fields and their parent. */
	public void testSubjectDetailsShown() throws Exception {
		login();
		String n = "详" + System.currentTimeMillis() % 100000;
		post("/system/costsubject/addAction.do", "financeTypeId", "1", "name", n + "人工", "accountCode", "6621", "labor", "1", "remark", "r");
		String cost = queryOne("select max(financetypeid) from cfg_financeaccountpara where name=?", n + "人工");
		String page = post("/system/costsubject/viewDetailAction.do", "financeTypeId", cost);
		assertTrue(page, page.contains("<th>name</th><td>" + n + "人工</td>") && page.contains("<th>accountCode</th><td>6621</td>")
				&& page.contains("<th>parentName</th><td>人工成本</td>"));
		post("/system/incomesubject/addAction.do", "financeTypeId", "undefined", "name", n + "收入", "accountCode", "6031", "fiscal", "on", "payback", "on");
		String income = queryOne("select max(financetypeid) from cfg_financeaccountpara where name=?", n + "收入");
		page = post("/system/incomesubject/viewDetailAction.do", "financeTypeId", income);
		assertTrue(page, page.contains("<th>name</th><td>" + n + "收入</td>") && page.contains("<th>accountCode</th><td>6031</td>"));
		exec("update cfg_financeaccountpara set delflag=1 where financetypeid in (?,?)", cost, income);
	}
}
