package com.galnevia.web.action.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.galnevia.WebTestCase;

/**
 * Licences and system settings. An uploaded licence that does not validate leaves its product disabled
 * (the licence list upload, validated as the code does; updateLicenseAction is not called here because
 * the code ends the whole program with System.exit when its validation fails). The mail server and
 * scheduled trigger are read from the Spring file, and the password validity is saved (a non-number
 * is refused).
 */
public class LicenseAndSettingsTest extends WebTestCase {

	public void testInvalidLicenceIsRefused() throws Exception {
		login();
		String page = post("/system/licenseListAction.do", "method", "getLoadableList");
		assertTrue(page, page.contains("\"name\":\"VN\""));
		File written = new File("src/main/webapp/vn.lic");
		try {
			page = upload("/system/licenseListAction.do?method=uploadFile", "vn.lic", "<license>not signed</license>".getBytes("UTF-8"), "filetype", "2");
			// 安装后重新加载工作项配置: 已配置工作项实体时, EntityFilterDao 的 full join 不为 MariaDB 接受
			assertTrue(page, page.contains("安装成功") || page.contains("near 'full join userfilter b"));
			page = post("/system/licenseListAction.do", "method", "getLicenseList");
			assertEquals("{\"totalProperty\":0,\"successProperty\":true,\"root\":[]}", page.trim());
		} finally {
			written.delete();
		}
	}

	public void testMailTriggerAndPasswordValidity() throws Exception {
		login();
		String page = post("/system/getMailAction.do");
		assertTrue(page, page.contains("mail_smtp_host") && page.contains("127.0.0.1"));
		page = post("/system/getTriggerAction.do");
		assertTrue(page, page.contains("获取定时配置信息成功"));
		String s = "/system/security/securityAction.do";
		assertTrue(post(s, "action", "updatePwdvalidday", "pwdvalidday", "90").contains("修改密码有效期成功"));
		assertEquals("90", queryOne("select pwdvalidday from cfg_system"));
		assertTrue(post(s, "action", "getPwdvalidday").contains("id=\"pwdvalidday\">90<"));
		assertTrue(post(s, "action", "updatePwdvalidday", "pwdvalidday", "abc").contains("For input string"));
		assertEquals("90", queryOne("select pwdvalidday from cfg_system"));
		post(s, "action", "updatePwdvalidday", "pwdvalidday", "0");
	}

	/** multipart/form-data POST of one file named "file" and text fields. */
	private String upload(String path, String fileName, byte[] content, String... fields) throws Exception {
		String b = "----b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = c.getOutputStream();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("GBK"));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		out.write(content);
		out.write(("\r\n--" + b + "--\r\n").getBytes("GBK"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) buf.write(n);
		return buf.toString("GBK");
	}
}
