package com.galnevia.web.action.system.log;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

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

	public void testExportColumns() throws Exception {
		login();
		exec("insert into sys_log_temp(id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content) values "
				+ "(930901,'项目管理','新建项目','u1','甲','10.0.0.9','2031-01-02 03:04:05','建了项目'),"
				+ "(930902,'文档管理','删除文档','u2','乙','10.0.0.8','2031-01-03 03:04:05','删了文档')");
		Sheet sheet = Workbook.getWorkbook(new URL(BASE + "/system/log/exportLoginfoAction.do?modifyDate1=2031-01-01&modifyDate2=2031-01-03")
				.openStream()).getSheet(0);
		// business module, then operation type, newest first
		assertEquals("文档管理", sheet.getCell(0, 1).getContents());
		assertEquals("删除文档", sheet.getCell(1, 1).getContents());
		assertEquals("项目管理", sheet.getCell(0, 2).getContents());
	}

	/** Entries written in the same second (one dictionary save of five values) each come on one page of one entry. */
	public void testPagesListEachEntryOnce() throws Exception {
		login();
		String s = "页" + System.currentTimeMillis() % 100000;
		String[] p = new String[32];
		p[0] = "ID";
		p[1] = "102";
		for (int i = 0; i < 5; i++)
			System.arraycopy(new String[] { "paraID", "-1000", "paraName", s + i, "paraValue", "9" + i }, 0, p, 2 + 6 * i, 6);
		post("/system/paramanager/updateParaAction.do", p);
		Set<String> ids = new HashSet<String>();
		for (int n = 1; n <= 5; n++) {
			Matcher m = Pattern.compile("<th>content</th><td>([^<]*)").matcher(post("/system/log/searchLogAction.do", "content", s, "pageNo", "" + n, "pageSize", "1"));
			while (m.find()) ids.add(m.group(1));
		}
		assertEquals(5, ids.size());
	}
}
