/*
 * Checks the common settings screens against cfg_system. It reads stored values straight from the
 * table and looks for them in the rendered view, then saves new values through the save action and
 * reads them back from the view, the table and the timesheet screen. Saved settings stay in the
 * database, so the last test writes its hour settings back when it ends.
 */
package com.galnevia.web.action.system.commonset;

import com.galnevia.WebTestCase;

/**
 * The common settings and finance parameter screens show the settings kept in cfg_system.
 */
public class CommonsetTest extends WebTestCase {

	public void testScreensShowTheSettings() throws Exception {
		login();
		String page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "financeSet");
		// The stored hours are parsed as a float before matching, so a stored 8 is looked for as
		// 8.0, the form the view prints.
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
			// The timesheet type screen shows the saved hoursofday, so 7.5 must appear there as a
			// whole cell value.
			String page = post("/timesheet/getTimeSheetTypeAction.do");
			assertTrue(page, page.contains(">7.5<"));
			// the labour market rate keeps its decimals, stored and shown
			assertEquals("33.3", queryOne("select resfeerate from cfg_system"));
			page = post("/system/commonset/viewCommonsetAction.do", "toWhere", "financeSet");
			assertTrue(page, page.contains("<th>resfeerate</th><td>33.3</td>"));
		} finally {
			// Runs even when an assertion fails, writing back 8, 40, 21, 0 and 1 so the changed
			// hours and rate do not reach later tests.
			post("/system/commonset/saveCommonsetAction.do", "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "0", "startdayofweek", "1");
		}
	}
}
