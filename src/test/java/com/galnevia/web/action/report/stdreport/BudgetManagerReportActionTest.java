package com.galnevia.web.action.report.stdreport;

import java.io.File;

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
		// excluding 99121, whose id holds 9912's, leaves 9912 in 9911
		r = get(Q.replace("uncosttype=", "uncosttype=99121") + "&dumpExcel=0&costtype=9911,9913&monthList=2024-01");
		assertTrue(r, r.contains("{type:'差旅预算',month1:'150.00'"));

		// without the accounts asked for the report cannot be made
		r = get(Q + "&dumpExcel=0&monthList=2024-01");
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}

	/** The fee sum reads fee details (not budget details) per account and month, with the top accounts' total. */
	public void testFeeSum() throws Exception {
		exec("insert into cfg_financeaccountpara(financetypeid, name, sequencekey, delflag) values (9981, '差旅费用', '9981', 0), (9982, '设备费用', '9982', 0)");
		exec("insert into feedetails(money, costsubject, occurdate) values (120, 9981, date'2024-01-05'), (30, 9981, date'2024-02-20'), (80, 9982, date'2024-02-03')");
		exec("insert into budgetdetails(money, costsubject, occurdate) values (999, 9981, date'2024-01-06')");
		login();
		String r = get(Q.replace("initBudgetSumReport", "initFeeSumReport") + "&dumpExcel=0&costtype=9981,9982&monthList=2024-01,2024-02");
		assertEquals("{'successProperty':true,'totalProperty':'5',root:[{type:'总计',month1:'120.00',month2:'110.00',isChartData:'true',isSpace:'0'},"
				+ "{type:'差旅费用',month1:'120.00',month2:'30.00',isChartData:'false',isSpace:'1'},{type:'设备费用',month1:'0.00',month2:'80.00',isChartData:'false',isSpace:'1'}]}", r);
	}

	public void testFeePlanCarriesHoursIntoSubAccount() throws Exception {
		// fees of 2025 on the sub-account: 7 booked, 10 approved hours of its resource type at rate 5
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99501, '外包项目', 2026, 0)");
		exec("insert into cfg_fiscalyearpara(fiscalyearid, fiscalyear, fiscalnumber, startdate, enddate, delflag) select fiscalyearid + 9900, 2025, fiscalnumber, date_sub(startdate, interval 1 year), date_sub(enddate, interval 1 year), 0 from cfg_fiscalyearpara where fiscalyear = 2026");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (9921, 0, '外包费', '9921', 0), (9922, 9921, '外包人工', '99210001', 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, financetypeid, delflag) values (9971, '外包工程师', 9922, 0)");
		exec("insert into org_userinfo(userid, loginname, username, resourcetypeid, delflag) values (99711, 'wb9971', '外包一', 9971, 0)");
		exec("insert into res_rate(resourcetypeid, startyear, startnumber, endyear, endnumber, hourrate, delflag) values (9971, 2025, 1, 2025, 12, 5, 0)");
		exec("insert into wk_timesheet(timesheetid, projectid, userid, delflag) values (99801, 99501, 99711, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, timesheetdate, approvalstate, delflag) values (99811, 99801, 10, date'2025-06-10', 1, 0)");
		exec("insert into feedetails(projectid, costtype, costsubject, money, occurdate, delflag) values (99501, '2', '9922', 7, date'2025-03-03', 0)");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostPlan&projectID=99501&costtypeid=0&amount=0&dumpExcel=0&dataclass=5&financeyear=2026");
			// the account and its sub-account both show the 57 accumulated before the fiscal year
			assertTrue(r, r.contains("{'type':'外包费','id':9921,'_id':9921,'_parent':1,'_is_leaf':false,'Calendaryeartotal':57.00,'Cumulativefiscalyear':57.00,"));
			assertTrue(r, r.contains("{'type':'外包人工','id':9922,'_id':9922,'_parent':9921,'_is_leaf':true,'Calendaryeartotal':57.00,'Cumulativefiscalyear':57.00,"));
		} finally {
			// the fiscal year 2025 and the accounts would change the calendars, rates and reports of later tests
			exec("delete from cfg_fiscalyearpara where fiscalyear = 2025 and fiscalyearid > 9900");
			exec("delete from cfg_financeaccountpara where financetypeid in (9921, 9922)");
			exec("delete from res_rate where resourcetypeid = 9971");
			exec("delete from cfg_resourcetype where resourcetypeid = 9971");
			exec("delete from feedetails where projectid = 99501");
			exec("delete from wk_timesheetdetail where timesheetid = 99801");
			exec("delete from wk_timesheet where timesheetid = 99801");
			exec("delete from org_userinfo where userid = 99711");
			exec("delete from pj_baseinfo where projectid = 99501");
		}
	}

	public void testCostReportExcelCarriesActuals() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99502, '成本导出', 2026, 0)");
		exec("insert into budgetdetails(projectid, costtype, costsubject, money, occurdate, delflag) values (99502, '1', '2', 100, date'2026-02-01', 0)");
		exec("insert into feedetails(projectid, costtype, costsubject, money, occurdate, delflag) values (99502, '1', '2', 30, date'2026-02-01', 0), (99502, '2', '2', 7, date'2026-02-01', 0)");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostReport&projectID=99502&costtypeid=2&amount=0&dumpExcel=1");
			assertTrue(r, r.matches("\\{'success':true,'fileName':'项目成本类型 \\d+\\.xls'\\}"));
			File xls = new File("src/main/webapp/download/excelTemp/" + r.substring(r.indexOf("fileName':'") + 11, r.length() - 2));
			jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
			jxl.Cell total = sheet.findCell("总计");
			// budget, actual, budget minus actual
			assertEquals("100.00", sheet.getCell(1, total.getRow()).getContents());
			assertEquals("37.00", sheet.getCell(2, total.getRow()).getContents());
			assertEquals("63.00", sheet.getCell(3, total.getRow()).getContents());
			xls.delete();
		} finally {
			exec("delete from budgetdetails where projectid = 99502");
			exec("delete from feedetails where projectid = 99502");
			exec("delete from pj_baseinfo where projectid = 99502");
		}
	}

	public void testPeriodReportShowsTheFirstBaseline() throws Exception {
		// two approved budget versions of one phase: the first 80, the latest 100; 5 more on the unchosen sub-type 993
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99503, '基准对比', 2026, 0)");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (9931, 0, '差旅基准', '9931', 0), (993, 9931, '差旅', '993', 0)");
		exec("insert into pj_phase(phaseid, phasename, projectid, phaseorstep, sequencekey, delflag) values (99531, '实施', 99503, 0, '01', 0)");
		exec("insert into pj_budget_his(projectid, projectver, stageid, costtype, costsubject, planbudget) values (99503, 1, 99531, '1', '9931', 80), (99503, 2, 99531, '1', '9931', 100), (99503, 2, 99531, '1', '993', 5)");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initPeriodProjectCostReport&projectID=99503&costtypeid=9931&amount=0&dumpExcel=0");
			// the first version is also the one before the latest
			assertTrue(r, r.contains("{'type':'差旅基准','id':993199531,'_id':993199531,'_parent':9999531,'objtype':2,'_is_leaf':true,'firstbasebudget':80.00,'lastbasebudget':80.00,'basebudget':100.00,"));
			// type 993, whose id is part of 9931's, was not chosen: no row, and none of its amounts in 9931's
			assertFalse(r, r.contains("'id':99399531,"));
			// the staffing report of type 12: types 1 and 2 were not chosen
			r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initPeriodCapitationPlan&projectID=99503&costtypeid=12&amount=0&dumpExcel=0");
			assertFalse(r, r.contains("'id':199531,"));
		} finally {
			exec("delete from pj_budget_his where projectid = 99503");
			exec("delete from pj_phase where phaseid = 99531");
			exec("delete from cfg_financeaccountpara where financetypeid in (9931, 993)");
			exec("delete from pj_baseinfo where projectid = 99503");
		}
	}

	/** Type 99 in phase 99541 would join to the phase row's own id 9999541: each row keeps an id of its own, the type hanging under the phase. */
	public void testPeriodReportsGiveType99AnIdOfItsOwn() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99504, '阶段九九', 2026, 0)");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (99, 0, '九九费用', '0099', 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (99, '九九工程师', 0)");
		exec("insert into pj_phase(phaseid, phasename, projectid, phaseorstep, sequencekey, delflag) values (99541, '实施', 99504, 0, '01', 0)");
		login();
		try {
			for (String m : new String[] { "initPeriodProjectCostReport", "initPeriodCapitationPlan" }) {
				String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=" + m + "&projectID=99504&costtypeid=99&amount=0&dumpExcel=0");
				assertEquals(r, 1, r.split("'id':9999541,", -1).length - 1);
				assertTrue(r, r.contains("'_parent':9999541,"));
			}
		} finally {
			exec("delete from pj_phase where phaseid = 99541");
			exec("delete from cfg_resourcetype where resourcetypeid = 99");
			exec("delete from cfg_financeaccountpara where financetypeid = 99");
			exec("delete from pj_baseinfo where projectid = 99504");
		}
	}

	public void testCostPlanOfThePreviousVersion() throws Exception {
		// the project's versions 1 (80) and 2 (100); another project has reached version 3
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99504, '上版预算', 2026, 0), (99505, '他项目', 2026, 0)");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (9941, 0, '差旅上版', '9941', 0), (994, 0, '差旅', '994', 0)");
		exec("insert into pj_budget_his(projectid, projectver, costtype, costsubject, planbudget, occurdate) values (99504, 1, '1', '9941', 80, date'2026-03-10'), (99504, 2, '1', '9941', 100, date'2026-03-10'), (99505, 3, '1', '9941', 5, date'2026-03-10')");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostPlan&projectID=99504&costtypeid=9941&amount=0&dumpExcel=0&dataclass=3&financeyear=2026");
			assertTrue(r, r.contains("'id':9941,'_id':9941,'_parent':1,'_is_leaf':true,'Calendaryeartotal':80.00,'Cumulativefiscalyear':0.00,'fiscalyeartotal':80.00,"));
			// type 994, whose id is part of 9941's, was not chosen
			assertFalse(r, r.contains("'id':994,"));
		} finally {
			exec("delete from pj_budget_his where projectid in (99504, 99505)");
			exec("delete from cfg_financeaccountpara where financetypeid in (9941, 994)");
			exec("delete from pj_baseinfo where projectid in (99504, 99505)");
		}
	}

	public void testCapitationPlanOfThePreviousVersion() throws Exception {
		// the project's versions 1 (16 hours) and 2 (24 hours); another project has reached version 3
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99506, '上版人力', 2026, 0), (99507, '他项目', 2026, 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (9943, '上版工程师', 0), (994, '工程师', 0)");
		exec("insert into pj_budget_his(projectid, projectver, costtype, resourcestype, count, occurdate) values (99506, 1, '1', '9943', 16, date'2026-03-10'), (99506, 2, '1', '9943', 24, date'2026-03-10'), (99507, 3, '1', '9943', 8, date'2026-03-10')");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initCapitationPlan&projectID=99506&costtypeid=9943&amount=0&dumpExcel=0&dataclass=3&financeyear=2026");
			// 16 hours are 2 days of 8 hours
			assertTrue(r, r.contains("'id':9943,'_id':9943,'_parent':1,'_is_leaf':true,'Calendaryeartotal':2.00,'Cumulativefiscalyear':0.00,'fiscalyeartotal':2.00,"));
			// type 994, whose id is part of 9943's, was not chosen
			assertFalse(r, r.contains("'id':994,"));
		} finally {
			exec("delete from pj_budget_his where projectid in (99506, 99507)");
			exec("delete from cfg_resourcetype where resourcetypeid in (9943, 994)");
			exec("delete from pj_baseinfo where projectid in (99506, 99507)");
		}
	}

	/** The headcount plan's total row adds only the chosen types in its period columns, as in its year totals. */
	public void testCapitationPlanTotalOfTheChosenTypes() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99510, '选类人力', 2026, 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, delflag) values (9946, '选中工程师', 0), (9947, '未选工程师', 0)");
		exec("insert into pj_budget_his(projectid, projectver, costtype, resourcestype, count, occurdate) values (99510, 1, '1', '9946', 8, date'2026-03-10'), (99510, 1, '1', '9947', 16, date'2026-03-10')");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initCapitationPlan&projectID=99510&costtypeid=9946&amount=0&dumpExcel=0&dataclass=2&financeyear=2026");
			String total = r.substring(r.indexOf("'type':'总计'"));
			total = total.substring(0, total.indexOf('}'));
			String row = r.substring(r.indexOf("'id':9946,"));
			row = row.substring(0, row.indexOf('}'));
			String march = row.replaceAll(".*('revolution2':[^,]*,).*", "$1");
			assertTrue(r, march.startsWith("'revolution2':") && !march.equals("'revolution2':0.00,") && total.contains(march));
		} finally {
			exec("delete from pj_budget_his where projectid = 99510");
			exec("delete from cfg_resourcetype where resourcetypeid in (9946, 9947)");
			exec("delete from pj_baseinfo where projectid = 99510");
		}
	}

	public void testFeePlanPricesHoursAtTheTypesOwnRate() throws Exception {
		// approved hours on 31 January (10) and 1 February (4) of a type paid 5 in January and 8 from February;
		// another project pays 300 for the type, which is no rate of this project
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99508, '工时成本', 2026, 0), (99509, '高价项目', 2026, 0)");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (9951, 0, '工时人工', '9951', 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, financetypeid, delflag) values (9975, '工时工程师', 9951, 0)");
		exec("insert into org_userinfo(userid, loginname, username, resourcetypeid, delflag) values (99751, 'gs9975', '工时一', 9975, 0)");
		exec("insert into res_rate(resourcetypeid, projectid, startyear, startnumber, endyear, endnumber, hourrate, delflag) values (9975, null, 2026, 1, 2026, 1, 5, 0), (9975, null, 2026, 2, 2026, 12, 8, 0), (9975, 99509, 2026, 1, 2026, 12, 300, 0)");
		exec("insert into wk_timesheet(timesheetid, projectid, userid, delflag) values (99851, 99508, 99751, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, timesheetdate, approvalstate, delflag) values (99861, 99851, 10, date'2026-01-31', 1, 0), (99862, 99851, 4, date'2026-02-01', 1, 0)");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostPlan&projectID=99508&costtypeid=0&amount=0&dumpExcel=0&dataclass=5&financeyear=2026");
			// 10 x 5 in January, 4 x 8 in February
			assertTrue(r, r.contains("{'type':'工时人工','id':9951,'_id':9951,'_parent':1,'_is_leaf':true,'Calendaryeartotal':82.00,'Cumulativefiscalyear':0.00,'fiscalyeartotal':82.00,'revolution0':50.00,'revolution1':32.00,"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid = 99851");
			exec("delete from wk_timesheet where timesheetid = 99851");
			exec("delete from res_rate where resourcetypeid = 9975");
			exec("delete from org_userinfo where userid = 99751");
			exec("delete from cfg_resourcetype where resourcetypeid = 9975");
			exec("delete from cfg_financeaccountpara where financetypeid = 9951");
			exec("delete from pj_baseinfo where projectid in (99508, 99509)");
		}
	}

	public void testFeePlanSkipsARateOfAYearWithoutFiscalPeriods() throws Exception {
		// 10 approved hours in January 2026 of a type paid 5 in 2026; its old rate of 2019 has no fiscal periods
		exec("insert into pj_baseinfo(projectid, projectname, startyear, delflag) values (99512, '旧费率', 2026, 0)");
		exec("insert into cfg_financeaccountpara(financetypeid, parentfinancetypeid, name, sequencekey, delflag) values (9953, 0, '旧费率人工', '9953', 0)");
		exec("insert into cfg_resourcetype(resourcetypeid, name, financetypeid, delflag) values (9979, '旧费率工程师', 9953, 0)");
		exec("insert into org_userinfo(userid, loginname, username, resourcetypeid, delflag) values (99781, 'jf9979', '旧费率一', 9979, 0)");
		exec("insert into res_rate(resourcetypeid, projectid, startyear, startnumber, endyear, endnumber, hourrate, delflag) values (9979, null, 2019, 1, 2019, 12, 99, 0), (9979, null, 2026, 1, 2026, 12, 5, 0)");
		exec("insert into wk_timesheet(timesheetid, projectid, userid, delflag) values (99878, 99512, 99781, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, timesheetdate, approvalstate, delflag) values (99888, 99878, 10, date'2026-01-31', 1, 0)");
		login();
		try {
			String r = get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostPlan&projectID=99512&costtypeid=0&amount=0&dumpExcel=0&dataclass=5&financeyear=2026");
			assertTrue(r, r.contains("{'type':'旧费率人工','id':9953,'_id':9953,'_parent':1,'_is_leaf':true,'Calendaryeartotal':50.00,"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid = 99878");
			exec("delete from wk_timesheet where timesheetid = 99878");
			exec("delete from res_rate where resourcetypeid = 9979");
			exec("delete from org_userinfo where userid = 99781");
			exec("delete from cfg_resourcetype where resourcetypeid = 9979");
			exec("delete from cfg_financeaccountpara where financetypeid = 9953");
			exec("delete from pj_baseinfo where projectid = 99512");
		}
	}

	/** The project cost report's cost type tree leaves no connection open. */
	public void testCostTypeTreeGivesItsConnectionBack() throws Exception {
		login();
		String open = "select count(*) from information_schema.processlist where db = database()";
		int before = Integer.parseInt(queryOne(open));
		for (int i = 0; i < 20; i++)
			assertTrue(get("/report/stdreport/budgetManagerReportAction.do?themethod=initProjectCostReportCon1").startsWith("{totalProperty:1,successProperty:true,root:["));
		int after = Integer.parseInt(queryOne(open));
		assertTrue(before + " -> " + after, after - before < 5);
	}
}
