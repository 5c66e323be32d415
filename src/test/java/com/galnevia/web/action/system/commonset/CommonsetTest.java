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
}
