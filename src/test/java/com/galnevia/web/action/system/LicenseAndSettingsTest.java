package com.galnevia.web.action.system;

import java.io.File;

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
			// 安装后重新加载工作项配置 (EntityFilterDao 的 full join 亦然)
			assertTrue(page, page.contains("安装成功"));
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
}
