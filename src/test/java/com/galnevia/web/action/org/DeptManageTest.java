package com.galnevia.web.action.org;

/**
 * Department access rights and the department trees (deptManageService).
 */
public class DeptManageTest extends OrgTestCase {

	public void testAccessListDeleteAndTrees() throws Exception {
		login();
		String d = addDept("1", "权限测试部", "DM1");
		exec("insert into dpt_departmentaccess(departmentid, roleid, userid, accesstype, modifyperson, modifydate) values (?, 1, 1, 1, 1, sysdate)", d);

		String r = get("/org/getDeptmentAccessControlAction.do?departmentID=" + d);
		assertTrue(r, r.contains("roleid:'1',userid:'1',resource:'员工',department:'总部'"));

		String page = get("/org/deletetDeptmentAccessControlAction.do?typeID=3&userid=1&roleid=1&departmentID=" + d);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("0", queryOne("select count(*) from dpt_departmentaccess where departmentid=?", d));

		page = get("/org/myDepartmentAction.do?type=allDepartment");
		assertTrue(page, page.contains("&lt;name&gt;权限测试部&lt;/name&gt;"));
		page = get("/org/myDepartmentAction.do?type=myDepartment");
		assertTrue(page, page.contains("&lt;name&gt;总部&lt;/name&gt;"));
	}

	/** Without a licence no user counts as an organisation manager, so none can be added. */
	public void testAddingAManagerNeedsALicence() throws Exception {
		login();
		String d = addDept("1", "无许可部门", "DM2");
		String page = post("/org/addDeptmentAccessControlAction.do", "departmentID", d, "typeID", "2", "userstr", "1", "idstr", "1");
		assertTrue(page, page.contains("组织级管理用户总数超过允许最大组织级管理用户数"));
		assertEquals("0", queryOne("select count(*) from dpt_departmentaccess where departmentid=?", d));
	}
}
