package com.galnevia.web.action.org;

/**
 * The access check that ServiceManager runs from a bean's accessCheck map: viewing a department
 * (getDeptInfo on deptStructrueService_manager) needs function 52001 on that department, through a
 * role held in the department or the department-wide right 80201 over the user's own departments.
 */
public class AccessCheckTest extends OrgTestCase {

	private void loginAs(String id, String loginName, String roleID, String deptID) throws Exception {
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (?, ?, ?, ?, ?, 1, 0, 0, 0, 0, sysdate)", id, loginName, loginName,
				com.galnevia.business.utils.Base64Encode.encode(loginName), loginName.toUpperCase());
		exec("insert into org_userworkdepartment(userid, departmentid, delflag) values (?, 1, 0)", id);
		if (roleID != null)
			exec("insert into dpt_departmentaccess(departmentid, roleid, userid, accesstype) values (?, ?, ?, 1)", deptID, roleID, id);
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", loginName, "password", loginName).trim());
	}

	public void testAdminAllowedUserWithoutTheRightRefused() throws Exception {
		login();
		String d = addDept("1", "权限检查部", "AC1");
		String page = get("/org/getDeptStructrueAction.do?mode=display&deptID=" + d);
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>"));
		assertTrue(page, page.contains("<th>departmentName</th><td>权限检查部</td>"));

		loginAs("9101", "acc_none", null, null);
		page = get("/org/getDeptStructrueAction.do?mode=display&deptID=" + d);
		assertTrue(page, page.contains("用户没有本模块操作权限，请联系系统管理员"));
		assertFalse(page, page.contains("权限检查部"));
		// 不在检查表中的动作照常执行
		page = get("/org/getDeptStructrueAction.do?deptID=" + d);
		assertTrue(page, page.contains("<th>departmentName</th><td>权限检查部</td>"));
	}

	/** A role with read-only 52001 in the department gives display level 1. */
	public void testReadOnlyRoleInTheDepartment() throws Exception {
		login();
		String d = addDept("1", "只读检查部", "AC2");
		exec("insert into org_role(roleid, rolename, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, delflag) values (9102, '部门只读', 1, 0, 0, 0, 0, '9102', 0)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel) values (9102, 52001, 1)");
		loginAs("9102", "acc_read", "9102", d);
		String page = get("/org/getDeptStructrueAction.do?mode=display&deptID=" + d);
		assertTrue(page, page.contains("<td id=\"displayFlag\">1</td>"));
		page = get("/org/getDeptStructrueAction.do?mode=display&deptID=1");
		assertTrue(page, page.contains("用户没有本模块操作权限"));
	}
}
