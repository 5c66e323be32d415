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

	/** An offline user's list characteristic takes the value of that characteristic, not of another with the same text (nor one whose name differs only in letter case), nor of a value differing only in letter case. */
	public void testImportedCharacteristicKeepsItsOwnValue() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000);
		exec("insert into cfg_charac(charaid,name,datatype,modulename,delflag) values(96831,'Lang','L','SKILL',0),(96832,'证书','L','SKILL',0),(96836,'LANG','L','SKILL',0)");
		exec("insert into cfg_characvalue(characvalueid,charaid,characvalue,stringvalue) values(96833,96831,1,'Eng'),(96834,96832,2,'Eng'),(96835,96831,3,'ENG'),(96837,96836,4,'Eng')");
		try {
			String page = upload("/system/tools/importUserInfoAction.do", "file", "users.xls", "application/vnd.ms-excel", sheet("用户",
					new String[] { "姓名", "员工编号", "登陆名", "密码", "电子邮件", "隶属部门编号", "是否离线资源", "特性-Lang" },
					new String[][] { { "赵六" + s, "H" + s, "zl" + s, "abc123", "zl@example.com", "HQ", "是", "Eng" } }));
			assertTrue(page, page.contains("<td id=\"success\">success</td>"));
			assertEquals("96831:1", queryOne("select group_concat(c.characid,':',c.characvalueid) from org_userinfocharac c join org_userinfo u on u.userid=c.userid"
					+ " where u.loginname=?", "zl" + s));
		} finally {
			exec("delete from cfg_characvalue where charaid in (96831,96832,96836)");
			exec("delete from cfg_charac where charaid in (96831,96832,96836)");
		}
	}

	/** A row whose login name a live user holds is refused, though a deleted user of the row's code once had that name. */
	public void testLoginNameOfALiveUserIsRefused() throws Exception {
		login();
		String s = Long.toString(System.currentTimeMillis() % 100000);
		String[] u = { "userID", "0", "userName", "旧" + s, "userFrom", "1", "offlineusr", "1", "loginName", "ln" + s, "password", "p",
				"employeeCode", "D" + s, "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1" };
		post("/org/addUserInfoAction.do", u);
		post("/org/deleteUserInfoAction.do", "userID", queryOne("select userid from org_userinfo where employeecode=?", "D" + s));
		u[13] = "N" + s;
		post("/org/addUserInfoAction.do", u);
		String page = upload("/system/tools/importUserInfoAction.do", "file", "users.xls", "application/vnd.ms-excel", sheet("用户",
				new String[] { "姓名", "员工编号", "登陆名", "密码", "电子邮件", "隶属部门编号", "是否离线资源" },
				new String[][] { { "导" + s, "D" + s, "ln" + s, "abc123", "", "HQ", "是" } }));
		assertTrue(page, page.contains("用户登陆名经存在"));
		assertEquals("1", queryOne("select count(*) from org_userinfo where delflag=0 and loginname=?", "ln" + s));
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
