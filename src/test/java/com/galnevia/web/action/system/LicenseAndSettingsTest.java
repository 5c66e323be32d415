package com.galnevia.web.action.system;

import java.io.File;

import com.galnevia.WebTestCase;

/**
 * Licences and system settings. An uploaded licence that does not validate leaves its product disabled
 * (the licence list upload, validated as the code does; updateLicenseAction is not called here because
 * the code ends the whole program with System.exit when its validation fails). The mail server and
 * scheduled trigger are read from the Spring file, and the password validity is saved (a non-number
 * is refused) and holds back a login whose password is older.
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
		// a password changed 100 days ago is out of date, one of 10 days is not
		exec("insert into org_userinfo(userid,username,loginname,password,attachdepartmentid,delflag,offlineusr,pwdlastdate) values"
				+ " (92871,'旧密码','pwd_old',?,1,0,0,sysdate-interval 100 day),(92872,'新密码','pwd_new',?,1,0,0,sysdate-interval 10 day)",
				com.galnevia.business.utils.Base64Encode.encode("x"), com.galnevia.business.utils.Base64Encode.encode("x"));
		try {
			assertEquals("PasswordOutOfDate", post("/loginAction.do", "loginName", "pwd_old", "password", "x").trim());
			assertEquals("success", post("/loginAction.do", "loginName", "pwd_new", "password", "x").trim());
		} finally {
			exec("delete from org_userinfo where userid in (92871,92872)");
			login();
		}
		assertTrue(post(s, "action", "updatePwdvalidday", "pwdvalidday", "abc").contains("For input string"));
		assertEquals("90", queryOne("select pwdvalidday from cfg_system"));
		post(s, "action", "updatePwdvalidday", "pwdvalidday", "0");
	}
}
