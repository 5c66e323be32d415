package com.galnevia.web.action.org;

/**
 * The user directory on myUserService: the duplicate check of login name and employee code (compared
 * with their letter case), the toolbars and deleting users.
 */
public class UserTest extends OrgTestCase {

	public void testCheckAndDelete() throws Exception {
		login();
		String a = addOfflineUser("dir_a", "目录甲");
		String b = addOfflineUser("dir_b", "目录乙");

		String r = post("/org/delUserAction.do", "objectID", "7", "workItemID[]", a, "workItemID[]", b);
		assertEquals("{'success':true}", r.trim());
		assertEquals("1", queryOne("select delflag from org_userinfo where userid=?", a));
		assertEquals("1", queryOne("select delflag from org_userinfo where userid=?", b));
		// a deleted user's login name and employee code are free again, as addUserInfoAction takes them
		assertEquals("3", post("/org/checkUserInfoAction.do", "EmployeeCode", "DIR_A", "LoginName", "dir_a", "userID", "0").trim());

		String page = get("/org/userInfoToolbarAction.do?objectID=7&workItemID=" + a);
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>"));
	}

	/** 0: login name and employee code both taken, 1/2: one of them taken, 3: both free. */
	public void testDuplicateCheck() throws Exception {
		login();
		String u = addOfflineUser("dup_a", "重复检查");
		assertEquals("0", post("/org/checkUserInfoAction.do", "EmployeeCode", "DUP_A", "LoginName", "dup_a", "userID", "0").trim());
		assertEquals("1", post("/org/checkUserInfoAction.do", "EmployeeCode", "DUP_A", "LoginName", "dup_new", "userID", "0").trim());
		assertEquals("2", post("/org/checkUserInfoAction.do", "EmployeeCode", "NEW", "LoginName", "dup_a", "userID", "0").trim());
		assertEquals("3", post("/org/checkUserInfoAction.do", "EmployeeCode", "DUP_A", "LoginName", "dup_a", "userID", u).trim());

		// a login name or employee code differing only in letter case is another one, and the user is added
		assertEquals("3", post("/org/checkUserInfoAction.do", "EmployeeCode", "dup_a", "LoginName", "Dup_A", "userID", "0").trim());
		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "大小写", "description", "", "userFrom", "1",
				"offlineusr", "1", "loginName", "Dup_A", "password", "p", "employeeCode", "dup_a", "email", "", "phoneNumber", "",
				"attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		assertTrue(page, page.contains(";message=add"));
		post("/org/delUserAction.do", "objectID", "7", "workItemID[]", queryOne("select userid from org_userinfo where loginname='Dup_A'"));
	}

	/** A new user saved on the configurable form (saveUserInfoAction, workItemID 0) is written with its code, encoded password, department and role, and its page (userInfoAction) shows its work department. */
	public void testNewUserSavedAndViewed() throws Exception {
		login();
		String d = addDept("1", "表单用户部", "UF1");
		String r = saveForm("/org/saveUserInfoAction.do", "7", "0", new String[] { "workDeptValue", d, "roleIDValue", "1" },
				"UserName", "0", "表单用户", "LoginName", "0", "form_u", "EmployeeCode", "0", "FORM_U", "Password", "0", "pw",
				"AttachDepartmentID", "93", d, "delFlag", "0", "0", "offlineusr", "0", "1", "resourcetypeid", "0", "1");
		assertTrue(r, r.startsWith("{'success':true"));
		String u = r.replaceAll(".*'workItemID':'(\\d+)'.*", "$1");
		assertEquals("表单用户|form_u|FORM_U|cHc=|" + d + "|0|1|1", queryOne("select concat(username,'|',loginname,'|',employeecode,'|',password,'|',attachdepartmentid,'|',delflag,'|',offlineusr,'|',resourcetypeid) from org_userinfo where userid=?", u));
		assertEquals("1", queryOne("select roleid from org_userroleinfo where userid=?", u));
		String page = get("/org/userInfoAction.do?objectID=7&workItemID=" + u);
		assertTrue(page, page.contains("(UF1)表单用户部"));
	}

	/** A user whose name and employee code carry an apostrophe is saved on the form, and renamed on it. */
	public void testUserNamedWithAnApostrophe() throws Exception {
		login();
		String r = saveForm("/org/saveUserInfoAction.do", "7", "0", new String[] { "workDeptValue", "1", "roleIDValue", "1" },
				"UserName", "0", "O'Brien", "LoginName", "0", "obrien", "EmployeeCode", "0", "O'B1", "Password", "0", "pw",
				"AttachDepartmentID", "93", "1", "delFlag", "0", "0", "offlineusr", "0", "1", "resourcetypeid", "0", "1");
		assertTrue(r, r.startsWith("{'success':true"));
		String u = r.replaceAll(".*'workItemID':'(\\d+)'.*", "$1");
		assertEquals("O'Brien|O'B1", queryOne("select concat(username,'|',employeecode) from org_userinfo where userid=?", u));
		r = saveForm("/org/saveUserInfoAction.do", "7", u, new String[] { "workDeptValue", "1", "roleIDValue", "1" }, "UserName", "0", "O'Neil", "offlineusr", "0", "1");
		assertTrue(r, r.startsWith("{'success':true"));
		assertEquals("O'Neil", queryOne("select username from org_userinfo where userid=?", u));
	}

	/** The user list (userListDataAction) shows a user by its list-view columns, and its export (exportUserListAction) writes it. */
	public void testUserListDataAndExport() throws Exception {
		login();
		String u = addOfflineUser("list_u", "列表用户");
		String r = get("/org/userListDataAction.do?objectID=7&limit=1000");
		assertTrue(r, r.matches(".*\\{[^}]*UserName:'列表用户'[^}]*}.*") && r.contains("userid:'" + u + "'") && r.contains("LoginName:'list_u'"));
		assertNotNull(r, exportedSheet(get("/org/exportUserListAction.do?objectID=7")).findCell("列表用户"));
	}

	/** A user whose name carries an apostrophe is listed (userListDataAction) with the name kept inside its quotes. */
	public void testUserListShowsANameWithAnApostrophe() throws Exception {
		login();
		addOfflineUser("list_apos", "O'Hara");
		String r = get("/org/userListDataAction.do?objectID=7&limit=1000");
		assertTrue(r, r.contains("UserName:'O\\'Hara'"));
	}

	/** The user list searched by a date range: last month to next month (7_1_11) takes in a date of next month, last month to this month (7_1_12) does not. */
	public void testUserListByDateRange() throws Exception {
		login();
		String u = addOfflineUser("list_range", "区间用户");
		exec("update org_userinfo set pwdlastdate=adddate(last_day(sysdate),10) where userid=?", u);
		String r = get("/org/userListDataAction.do?objectID=7&limit=1000&fieldName=pwdlastdate&fieldType=8&fieldValue=7_1_11");
		assertTrue(r, r.contains("userid:'" + u + "'"));
		r = get("/org/userListDataAction.do?objectID=7&limit=1000&fieldName=pwdlastdate&fieldType=8&fieldValue=7_1_12");
		assertFalse(r, r.contains("userid:'" + u + "'"));
	}
}
