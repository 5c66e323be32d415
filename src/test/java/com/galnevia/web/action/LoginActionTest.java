package com.galnevia.web.action;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;

import com.galnevia.WebTestCase;

/**
 * Log in, log out and the forgotten password, over HTTP against the started webapp.
 */
public class LoginActionTest extends WebTestCase {

	public void testLoginOpensTheMainFrame() throws Exception {
		long before = Long.parseLong(queryOne("select count(*) from sys_log_temp where modulename='用户登录'"));
		login();
		String page = get("/initOutlookBarAction.do");
		assertTrue(page, page.contains("jsonStr"));
		assertTrue(page, page.contains("组织管理"));
		assertEquals(before + 1, Long.parseLong(queryOne("select count(*) from sys_log_temp where modulename='用户登录'")));
		assertNotNull(queryOne("select last from org_user_login where userid=1"));
	}

	/** The navigation tree's user and department list links carry the object type their toolbar reads. */
	public void testNavigationListLinksOpenTheirPages() throws Exception {
		login();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"url\":\"/project(/org/\\w+ListToo\\w+\\.do[^\"]*)\"").matcher(get("/initOutlookBarAction.do"));
		int n = 0;
		for (; m.find(); n++) {
			String page = get(m.group(1));
			assertTrue(m.group(1) + page, status == 200 && page.contains("<td id=\"displayFlag\">2</td>"));
		}
		assertEquals(2, n);
	}

	/**
	 * A login that asks to check first (checkOnline) from another address is told where the user is logged in and
	 * stays out; from the same address it goes through.
	 */
	public void testLoginFromAnotherAddressIsAskedFirst() throws Exception {
		login();
		String logins = queryOne("select count(*) from sys_log_temp where modulename='用户登录'");
		String body = "loginName=admin&password=admin&action=checkOnline";
		Socket s = new Socket();
		s.bind(new java.net.InetSocketAddress("127.0.0.2", 0));
		s.connect(new java.net.InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("jetty.port", "8080"))));
		s.getOutputStream().write(("POST /project/loginAction.do HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ body.length() + "\r\n\r\n" + body).getBytes("GBK"));
		String r = new String(org.apache.commons.io.IOUtils.toByteArray(s.getInputStream()), "GBK");
		s.close();
		assertTrue(r, r.contains("已有相同的用户在IP：127.0.0.1登录，请确认是否强行断开已经登录的用户？"));
		assertEquals(logins, queryOne("select count(*) from sys_log_temp where modulename='用户登录'"));
		assertFalse(get("/initOutlookBarAction.do").contains("会话已超时"));
		assertEquals("success", post("/loginAction.do", "loginName", "admin", "password", "admin", "action", "checkOnline").trim());
	}

	public void testWrongOrEmptyPasswordAndNoSession() throws Exception {
		assertEquals("密码无效", post("/loginAction.do", "loginName", "admin", "password", "wrong").trim());
		assertEquals("密码无效", post("/loginAction.do", "loginName", "admin", "password", "").trim());
		// adSin is stored as YWRTaW4=, admin as YWRtaW4=: the stored password is compared with its case
		assertEquals("密码无效", post("/loginAction.do", "loginName", "admin", "password", "adSin").trim());
		assertEquals("用户名无效", post("/loginAction.do", "loginName", "nobody", "password", "x").trim());
		String page = get("/initOutlookBarAction.do");
		assertTrue(page, page.contains("会话已超时"));
	}

	/** A second login with the same name ends the first session, which CounterListener records. */
	public void testLogoutWhenTheSameUserLogsInAgain() throws Exception {
		login();
		long before = Long.parseLong(queryOne("select count(*) from sys_log_temp where modulename='用户退出'"));
		CookieManager first = cookies;
		setUp();
		login();
		assertEquals(before + 1, Long.parseLong(queryOne("select count(*) from sys_log_temp where modulename='用户退出'")));
		cookies = first;
		java.net.CookieHandler.setDefault(first);
		assertTrue(get("/initOutlookBarAction.do").contains("会话已超时"));
	}

	/** The session the browser had before the login is not the one that is logged in: the login hands out a new session id. */
	public void testLoginGivesANewSession() throws Exception {
		assertEquals("密码无效", post("/loginAction.do", "loginName", "admin", "password", "wrong").trim());
		String before = cookies.getCookieStore().getCookies().get(0).getValue();
		login();
		assertFalse(before, before.equals(cookies.getCookieStore().getCookies().get(0).getValue()));
		assertTrue(get("/initOutlookBarAction.do").contains("jsonStr"));
	}

	/** A password with a quote, changed on the password screen, is the one the login then takes. */
	public void testPasswordWithAQuoteLogsIn() throws Exception {
		login();
		try {
			assertEquals("{'success':true}", post("/org/upadteUserPasswordAction.do", "userID", "1", "oldPassword", "admin", "password", "it's1").trim());
			assertEquals("密码无效", post("/loginAction.do", "loginName", "admin", "password", "its1").trim());
			assertEquals("success", post("/loginAction.do", "loginName", "admin", "password", "it's1").trim());
		} finally {
			exec("update org_userinfo set password='YWRtaW4=' where userid=1");
		}
	}

	public void testForgottenPasswordIsMailed() throws Exception {
		String page = post("/forgetPasswordAction.do", "loginName", "nobody", "action", "forgetPassword");
		assertTrue(page, page.contains("不存在或者已禁用"));
		page = post("/forgetPasswordAction.do", "loginName", "admin", "action", "forgetPassword");
		assertTrue(page, page.contains("admin@example.com"));

		StringBuilder mail = new StringBuilder();
		ServerSocket smtp = catchMail(mail);
		try {
			page = post("/forgetPasswordAction.do", "loginName", "admin", "action", "sendPassword");
		} finally {
			smtp.close();
		}
		assertTrue(page, page.contains("系统已成功提取 admin 的登录密码"));
		assertTrue(mail.toString(), mail.toString().contains("RCPT TO:<admin@example.com>"));
		assertTrue(mail.toString(), mail.toString().contains("=A3=BAadmin<br>"));
	}

	/** Two offline users of one login name made on the user screen (email l0/l1@example.com, password pw0/pw1), the first deleted. */
	private void namesakes(String l) throws Exception {
		login();
		for (int i = 0; i < 2; i++) {
			String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", l, "userFrom", "1", "offlineusr", "1", "loginName", l,
					"password", "pw" + i, "employeeCode", l + i, "email", l + i + "@example.com", "attachDeptID", "1", "delflag", "0",
					"workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td id=\"userID\">(\\d+);message=add</td>").matcher(page);
			assertTrue(page, m.find());
			if (i == 0) post("/org/deleteUserInfoAction.do", "userID", m.group(1));
		}
	}

	/** The forgotten password of a login name is the live user's, not that of a deleted user who had the name before. */
	public void testForgottenPasswordOfTheLiveUser() throws Exception {
		String l = "fp" + System.currentTimeMillis() % 100000;
		namesakes(l);
		String page = post("/forgetPasswordAction.do", "loginName", l, "action", "forgetPassword");
		assertTrue(page, page.contains(l + "1@example.com") && !page.contains(l + "0@example.com"));
	}

	/** Asked without a session, the forgotten password and the password reset show no password of the user, stored or plain. */
	public void testForgottenPasswordAndResetShowNoPassword() throws Exception {
		String l = "np" + System.currentTimeMillis() % 100000;
		namesakes(l);
		setUp();
		String page = post("/forgetPasswordAction.do", "loginName", l, "action", "forgetPassword");
		assertTrue(page, page.contains(l + "1@example.com") && !page.contains("cHcx"));
		page = post("/forgetPasswordAction.do", "loginName", l, "action", "initResetPassword");
		assertTrue(page, page.contains("resetPassword") && !page.contains("pw1"));
	}

	/** A password change takes the old password of the live user of the login name, not of a deleted one, and changes his password alone. */
	public void testResetRefusesTheDeletedUsersOldPassword() throws Exception {
		String l = "rp" + System.currentTimeMillis() % 100000;
		namesakes(l);
		String page = post("/forgetPasswordAction.do", "loginName", l, "action", "resetPassword", "oldPassword", "pw0", "password", "x1");
		assertTrue(page, page.contains("原密码和登陆名不符"));
		assertEquals("cHcx", queryOne("select password from org_userinfo where loginname=? and delflag=0", l));
		// the live (offline) user's own change is stored before the login that follows refuses him
		post("/forgetPasswordAction.do", "loginName", l, "action", "resetPassword", "oldPassword", "pw1", "password", "x1");
		assertEquals("eDE=", queryOne("select password from org_userinfo where loginname=? and delflag=0", l));
		assertEquals("用户为离线资源", post("/loginAction.do", "loginName", l, "password", "x1").trim());
		assertEquals("cHcw", queryOne("select password from org_userinfo where loginname=? and delflag=1", l));
	}
}
