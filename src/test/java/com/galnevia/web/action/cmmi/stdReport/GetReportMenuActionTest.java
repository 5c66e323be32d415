package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Standard report centre menu (stdReportService, mainMenu): the entries of the 'report' panels of
 * WEB-INF/classes/Menu.xml that the user's functions allow, grouped by the caption's "group||name".
 */
public class GetReportMenuActionTest extends WebTestCase {

	public void testReportMenu() throws Exception {
		login();
		String page = get("/cmmi/stdReport/getReportMenuAction.do");
		assertTrue(page, page.contains("<th>项目报告</th>") && page.contains("<th>标准报告</th>"));
		assertTrue(page, page.contains("<th>Caption</th><td>周报</td>") && page.contains("<th>Caption</th><td>月报</td>"));
		assertTrue(page, page.contains("/project/cmmi/stdReport/getReportListAction.do?reportType=week"));

		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (9763, '无报表', 'menu_rpt', 'bWVudV9ycHQ=', 'MENU_RPT', 1, 0, 0, 0, 0, sysdate)");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "menu_rpt", "password", "menu_rpt").trim());
		page = get("/cmmi/stdReport/getReportMenuAction.do");
		assertTrue(page, page.contains("id=\"menus\"") && !page.contains("项目报告"));
	}
}
