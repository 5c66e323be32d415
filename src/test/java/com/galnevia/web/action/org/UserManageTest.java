package com.galnevia.web.action.org;

/**
 * User accounts on userManageService: create, view, edit, roles, password, own profile, skills,
 * history and delete.
 */
public class UserManageTest extends OrgTestCase {

	public void testCreateEditPasswordAndDelete() throws Exception {
		login();
		String u = addOfflineUser("acc_a", "账户甲", "1");
		assertEquals("YWNjX2E=", queryOne("select password from org_userinfo where userid=?", u));
		assertEquals("1", queryOne("select offlineusr from org_userinfo where userid=?", u));
		assertEquals("1", queryOne("select roleid from org_userroleinfo where userid=?", u));
		assertEquals("1", queryOne("select departmentid from org_userworkdepartment where userid=?", u));
		assertEquals("1", queryOne("select count(*) from sys_log_temp where content=?", "增加用户：名称：账户甲 增加角色：;系统管理员"));

		String page = get("/org/getUserInfoAction.do?userID=" + u);
		assertTrue(page, page.contains("<th>loginName</th><td>acc_a</td>"));
		assertTrue(page, page.contains("<th>departmentName</th><td>(HQ)总部</td>"));
		page = get("/org/getUserInfoAction.do?channel=updateMyselfInfo&userID=" + u);
		assertTrue(page, page.contains("<th>loginName</th><td>acc_a</td>"));

		page = post("/org/addUserInfoAction.do", "userID", u, "userName", "账户乙", "description", "改过", "userFrom", "1",
				"offlineusr", "1", "loginName", "acc_a", "password", "acc_a2", "employeeCode", "ACC_A", "email", "b@example.com",
				"phoneNumber", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		assertTrue(page, page.contains("成功更新"));
		assertEquals("账户乙", queryOne("select username from org_userinfo where userid=?", u));
		assertEquals("0", queryOne("select count(*) from org_userroleinfo where userid=?", u));
		assertEquals("YWNjX2Ey", queryOne("select password from org_userinfo where userid=?", u));

		String r = post("/org/upadteUserPasswordAction.do", "userID", u, "oldPassword", "acc_a2", "password", "new1");
		assertEquals("{'success':true}", r.trim());
		assertEquals("bmV3MQ==", queryOne("select password from org_userinfo where userid=?", u));

		r = post("/org/upadteMySelfInfoAction.do", "userID", u, "userName", "Self", "description", "mine", "email", "s@example.com", "phoneNumber", "5");
		assertEquals("{'success':true,'userName':'Self'}", r.trim());
		assertEquals("s@example.com", queryOne("select email from org_userinfo where userid=?", u));

		page = get("/org/getUserSkillCharacAction.do?userID=" + u);
		assertTrue(page, page.contains("<td id=\"userID\">" + u + "</td>"));
		page = get("/org/searchHistoryAction.do?objecttypeid=1&userID=" + u);
		assertTrue(page, page.contains("id=\"historyList\""));

		page = post("/org/deleteUserInfoAction.do", "userID", u);
		assertTrue(page, page.contains("成功删除1条记录"));
		assertEquals("1", queryOne("select delflag from org_userinfo where userid=?", u));
	}

	/** Deleting two users at once logs the deletion of each. */
	public void testDeletingTwoUsersLogsEach() throws Exception {
		login();
		String a = addOfflineUser("del_a", "删除甲"), b = addOfflineUser("del_b", "删除乙");
		String page = post("/org/deleteUserInfoAction.do", "userID", a, "userID", b);
		assertTrue(page, page.contains("成功删除2条记录"));
		page = post("/system/log/searchLogAction.do", "content", "删除用户：名称：删除", "pageNo", "1", "pageSize", "9");
		assertTrue(page, page.contains("删除用户：名称：删除甲") && page.contains("删除用户：名称：删除乙"));
	}

	/** Deleting with no user selected deletes nothing and answers as a delete does. */
	public void testDeletingNoUserDeletesNothing() throws Exception {
		login();
		String page = post("/org/deleteUserInfoAction.do");
		assertTrue(page, page.contains("成功删除0条记录"));
	}

	/** The old password must match; an online user beyond the licence's user count is refused. */
	public void testWrongOldPasswordAndLicenceLimit() throws Exception {
		login();
		String u = addOfflineUser("acc_b", "账户丙");
		String r = post("/org/upadteUserPasswordAction.do", "userID", u, "oldPassword", "bad", "password", "x");
		assertTrue(r, r.contains("旧密码无效"));
		assertEquals("YWNjX2I=", queryOne("select password from org_userinfo where userid=?", u));

		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "在线", "description", "", "userFrom", "1",
				"offlineusr", "0", "loginName", "acc_online", "password", "p", "employeeCode", "ACC_ON", "email", "",
				"phoneNumber", "", "attachDeptID", "1", "delflag", "0", "userRank", "0", "resourceTypeID", "1");
		assertTrue(page, page.contains("个人用户总数超过允许最大个人用户数"));
		assertNull(queryOne("select userid from org_userinfo where loginname='acc_online'"));
	}

	/** The user screen offers the origins that isinside holds: 0 内部 and 1 外部 (ORG_USER_FROM). */
	public void testUserScreenOffersOrigins() throws Exception {
		login();
		String page = get("/org/getUserInfoAction.do?userID=1");
		assertTrue(page, page.contains("<th>name</th><td>内部</td></tr><tr><th>paratypename</th><td>ORG_USER_FROM</td></tr><tr><th>value</th><td>0</td>"));
		assertTrue(page, page.contains("<th>name</th><td>外部</td></tr><tr><th>paratypename</th><td>ORG_USER_FROM</td></tr><tr><th>value</th><td>1</td>"));
	}

	/** The user list (queryUserListAction) finds users by login name and leaves virtual resources out. */
	public void testUserListLeavesOutVirtualResources() throws Exception {
		login();
		addOfflineUser("ulist_a", "列表甲");
		String b = addOfflineUser("ulist_b", "列表乙");
		exec("update org_userinfo set virtualres=1 where userid=?", b);
		String page = get("/org/queryUserListAction.do?pageNo=1&pageSize=10&userFrom=2&loginName=ulist_");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("<td>列表甲</td>") && !page.contains("列表乙"));
	}

	/** The users of a department (queryUserWithSubDeptAction) take in a sub-department's user only when asked to. */
	public void testUserListWithSubDepartments() throws Exception {
		login();
		String d = addDept("1", "子部门列表", "SUBL");
		String u = addOfflineUser("ulist_sub", "子部门用户");
		exec("update org_userinfo set attachdepartmentid=? where userid=?", d, u);
		String q = "/org/queryUserWithSubDeptAction.do?method=queryUser&pageNo=1&pageSize=10&userFrom=2&loginName=ulist_sub&attachDeptID=1&isContainsSubDept=";
		String page = get(q + "true");
		assertTrue(page, page.contains("<td>子部门用户</td>"));
		page = get(q + "false");
		assertTrue(page, page.contains("成功查询0条记录"));
	}

	/** The user list (queryUserListAction) takes a filter left at its empty choice as no filter. */
	public void testUserListWithEmptyFilters() throws Exception {
		login();
		addOfflineUser("uempty", "空条件");
		String page = get("/org/queryUserListAction.do?pageNo=1&pageSize=10&userFrom=2&loginName=uempty&userRank=&resourceTypeID=&resourceTeamID=&roleID=&delflag=");
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("<td>空条件</td>"));
	}
}
