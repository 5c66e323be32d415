package com.galnevia.web.action.system.commonset;

import com.galnevia.WebTestCase;

/**
 * The common settings and finance parameter screens show the settings kept in cfg_system.
 */
public class CommonsetTest extends WebTestCase {

	public void testScreensShowTheSettings() throws Exception {
		login();
		String page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "financeSet");
		assertTrue(page, page.contains("<th>hoursofDay</th><td>" + Float.parseFloat(queryOne("select hoursofday from cfg_system")) + "</td>"));
		page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "commonset");
		assertTrue(page, page.contains("<th>periodYear</th><td>" + queryOne("select periodyear from cfg_system") + "</td>"));
	}

	/** The saved settings come back as sent, a currency heading outside GB2312 (港幣) too. */
	public void testSaveKeepsBudgetLookaheadYears() throws Exception {
		login();
		post("/system/commonset/saveCommonsetAction.do", "currentHeading", "港幣", "ratecurrentHeading", "RMB", "currentUnits", "0", "decimals", "2",
				"dateFormat", "yyyy-MM-dd", "periodYear", "12", "budgetLookaheadyears", "4", "costLevel", "3", "benefitLevel", "3", "fiscalDateFormat", "FY09-01");
		String page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "commonset");
		assertTrue(page, page.contains("<th>budgetLookaheadyears</th><td>4</td>"));
		assertTrue(page, page.contains("<th>currentHeading</th><td>港幣</td>"));
	}

	public void testReaderSeesSavedHoursOfDay() throws Exception {
		login();
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", "7.5", "hourofweek", "37.5", "dayofmonth", "21", "resfeerate", "33.3", "startdayofweek", "1");
		try {
			String page = post("/timesheet/getTimeSheetTypeAction.do");
			assertTrue(page, page.contains(">7.5<"));
			// the labour market rate keeps its decimals, stored and shown
			assertEquals("33.3", queryOne("select resfeerate from cfg_system"));
			page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "financeSet");
			assertTrue(page, page.contains("<th>resfeerate</th><td>33.3</td>"));
		} finally {
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
		}
	}

	/** A finance save without a labor account leaves none (null, as shipped), not 0, the parent of every top-level account: a new type takes 差旅费. */
	public void testNoLaborAccountLeavesTopLevelAccountsFree() throws Exception {
		login();
		String[] was = queryOne("select concat_ws(',', hoursofday, hourofweek, dayofmonth, resfeerate, startdayofweek) from cfg_system").split(",");
		String[] ids = { "laborfinancetypeid", "errandfinancetypeid", "vehiclefinancetypeid", "materialfinancetypeid" }, had = new String[4];
		for (int i = 0; i < 4; i++) had[i] = queryOne("select " + ids[i] + " from cfg_system");
		post("/system/commonset/saveCommonsetAction.do", "hoursofday", was[0], "hourofweek", was[1], "dayofmonth", was[2], "resfeerate", was[3], "startdayofweek", was[4]);
		try {
			String page = post("/system/resourcetypeview/saveResourceTypeViewAction.do", "name", "无人力科目", "hoursofDay", "8", "hourofWeek", "40",
					"resourceTypeCode", "NOLAB", "financeTypeId", "2");
			assertEquals(page, "2", queryOne("select max(financetypeid) from cfg_resourcetype where name='无人力科目' and delflag=0"));
		} finally {
			String type = queryOne("select max(resourcetypeid) from cfg_resourcetype where name='无人力科目'");
			if (type != null) post("/system/resourcetypeview/delResourceTypeAction.do", "radiobutton", type);
			for (int i = 0; i < 4; i++) exec("update cfg_system set " + ids[i] + "=?", had[i]);
		}
	}
}
