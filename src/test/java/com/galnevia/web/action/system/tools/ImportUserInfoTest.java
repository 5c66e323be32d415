package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.galnevia.WebTestCase;

/**
 * Data import tools: users read from an Excel sheet. Without a licence the program allows no further
 * personal users, so a valid sheet is refused by that limit; a sheet row without a login name is reported
 * back. Nothing is imported either way.
 */
public class ImportUserInfoTest extends WebTestCase {

	public void testImportUsers() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000);
		String page = upload("/system/tools/importUserInfoAction.do", "file", "users.xls", "application/vnd.ms-excel", sheet(new String[][] {
				{ "张三" + s, "E" + s, "zs" + s, "abc123", "zs@example.com", "HQ", "内部" },
				{ "李四" + s, "F" + s, "ls" + s, "abc123", "ls@example.com", "HQ", "内部" } }));
		assertTrue(page, page.contains("个人用户总数超过允许最大个人用户数"));
		assertNull(queryOne("select userid from org_userinfo where loginname=?", "ls" + s));

		page = upload("/system/tools/importUserInfoAction.do", "file", "users.xls", "application/vnd.ms-excel", sheet(new String[][] { { "王五" + s, "G" + s, "", "abc123", "", "HQ", "内部" } }));
		assertTrue(page, page.contains("用户登陆名不能为空"));
		assertNull(queryOne("select userid from org_userinfo where employeecode=?", "G" + s));
	}

	private static byte[] sheet(String[][] rows) throws Exception {
		return sheet("用户", new String[] { "姓名", "员工编号", "登陆名", "密码", "电子邮件", "隶属部门编号", "来自" }, rows);
	}

	/** A sheet of text cells: the header in the first row, then one row per record. */
	static byte[] sheet(String name, String[] head, String[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet(name, 0);
		for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, 0, head[c]));
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, r + 1, rows[r][c]));
		book.write();
		book.close();
		return out.toByteArray();
	}
}
