package com.galnevia.web.action.system.log;

import com.galnevia.WebTestCase;

/**
 * System log: logins are found by module name, exported to Excel, and one entry is deleted.
 */
public class SystemLogTest extends WebTestCase {

	public void testSearchExportDelete() throws Exception {
		login();
		login();
		String page = post("/system/log/searchLogAction.do", "moduleName", "用户登录", "pageNo", "1", "pageSize", "5");
		assertTrue(page, page.contains("用户登录") && !page.contains("用户退出"));
		page = post("/system/log/exportLoginfoAction.do", "moduleName", "用户登录", "pageNo", "1", "pageSize", "5");
		assertTrue(page.startsWith(new String(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11 }, "GBK")));
		String id = queryOne("select max(id) from sys_log_temp where modulename='用户登录'");
		post("/system/log/deleteLogAction.do", "radiobutton", id, "pageNo", "1", "pageSize", "5");
		assertNull(queryOne("select id from sys_log_temp where id=?", id));
	}
}
