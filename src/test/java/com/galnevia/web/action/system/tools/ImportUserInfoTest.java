package com.galnevia.web.action.system.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		String page = upload("/system/tools/importUserInfoAction.do", sheet(new String[][] {
				{ "张三" + s, "E" + s, "zs" + s, "abc123", "zs@example.com", "HQ", "内部" },
				{ "李四" + s, "F" + s, "ls" + s, "abc123", "ls@example.com", "HQ", "内部" } }));
		assertTrue(page, page.contains("个人用户总数超过允许最大个人用户数"));
		assertNull(queryOne("select userid from org_userinfo where loginname=?", "ls" + s));

		page = upload("/system/tools/importUserInfoAction.do", sheet(new String[][] { { "王五" + s, "G" + s, "", "abc123", "", "HQ", "内部" } }));
		assertTrue(page, page.contains("用户登陆名不能为空"));
		assertNull(queryOne("select userid from org_userinfo where employeecode=?", "G" + s));
	}

	private static byte[] sheet(String[][] rows) throws Exception {
		String[] head = { "姓名", "员工编号", "登陆名", "密码", "电子邮件", "隶属部门编号", "来自" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("用户", 0);
		for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, 0, head[c]));
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < head.length; c++) sheet.addCell(new Label(c, r + 1, rows[r][c]));
		book.write();
		book.close();
		return out.toByteArray();
	}

	/** multipart/form-data POST of one file named "file". */
	private String upload(String path, byte[] content) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"users.xls\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) buf.write(n);
		return buf.toString("GBK");
	}
}
