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

		// another holder of the role keeps it
		exec("insert into dpt_departmentaccess(departmentid, roleid, userid, accesstype, modifyperson, modifydate) values (?, 1, 2, 1, 1, sysdate)", d);
		String page = get("/org/deletetDeptmentAccessControlAction.do?typeID=3&userid=1&roleid=1&departmentID=" + d);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2", queryOne("select group_concat(userid) from dpt_departmentaccess where departmentid=?", d));
		exec("delete from dpt_departmentaccess where departmentid=?", d);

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

	/** A department role removed on the role screen no longer puts its holder's department in his own tree nor in all departments. */
	public void testRemovedRoleLeavesMyDepartments() throws Exception {
		login();
		String d = addDept("1", "助理部门", "DM3");
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "部门助理", "description", "", "roleTypeID", "5", "namedRole", "0", "read", "52001");
		String r = queryOne("select roleid from org_role where rolename='部门助理' and delflag=0");
		String u = addOfflineUser("dm_help", "助理甲");
		exec("update org_userinfo set offlineusr=0 where userid=?", u);
		assertTrue(postUtf8("/org/saveDeptInfoAction.do", "objectID", "6", "workItemID", d, "fieldLen", "1",
				"fieldList[0][fieldID]", "roleID" + r, "fieldList[0][fieldText]", "部门助理", "fieldList[0][fieldType]", "3",
				"fieldList[0][fieldValue]", u, "fieldList[0][systype]", "1", "fileListLen", "0").startsWith("{'success':true"));
		assertTrue(myDepartmentsAs("dm_help").contains("&lt;name&gt;助理部门&lt;/name&gt;"));
		setUp();
		login();
		get("/org/removeRoleAction.do?componentType=5&roleName=x&roleID=" + r);
		String page = myDepartmentsAs("dm_help");
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("助理部门"));
		page = get("/org/myDepartmentAction.do?type=allDepartment");
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("助理部门"));
	}

	/** A project or department role removed on the role screen no longer puts the project among its holder's own or his department's projects. */
	public void testRemovedRoleLeavesMyProjects() throws Exception {
		login();
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "看部门项目", "description", "", "roleTypeID", "1", "read", "80101", "read", "41501");
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "项目助理", "description", "", "roleTypeID", "4", "namedRole", "0", "read", "52001");
		String r = queryOne("select roleid from org_role where rolename='项目助理' and delflag=0");
		String u = addOfflineUser("pj_help", "项目助理甲", queryOne("select roleid from org_role where rolename='看部门项目'"));
		exec("update org_userinfo set offlineusr=0 where userid=?", u);
		long p = com.galnevia.web.action.wbs.ProjectTestCase.newProject("助理的项目");
		exec("update pj_baseinfo set prioritytypeid=0, completepercent=0 where projectid=?", p);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", p);
		post("/wbs/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "roleID", r, "userID", u);
		get("/org/removeRoleAction.do?componentType=4&roleName=x&roleID=" + r);
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "部门项目助理", "description", "", "roleTypeID", "5", "namedRole", "0", "read", "52001");
		String dr = queryOne("select roleid from org_role where rolename='部门项目助理' and delflag=0");
		// the holder's row on the headquarters, as the department save writes it (a save of department 1 here would rewrite its fields)
		exec("insert into dpt_departmentaccess(departmentid, roleid, userid, accesstype, modifyperson, modifydate) values (1, ?, ?, 1, 1, sysdate)", dr, u);
		get("/org/removeRoleAction.do?componentType=5&roleName=x&roleID=" + dr);
		myDepartmentsAs("pj_help");
		assertTrue(get("/wbs/projectTreeAction.do?viewType=allproject").contains("助理的项目"));
		String page = get("/wbs/projectTreeAction.do?viewType=myproject");
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("助理的项目"));
		page = get("/wbs/projectTreeAction.do?viewType=mydptproject");
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("助理的项目"));
		page = get("/finance/actualcost/costProjectTreeAction.do?viewType=searchByFilterid&searchByFilterid=351&currentPage=1");
		assertTrue(page, page.contains("id=\"xmlStr\"") && !page.contains("助理的项目"));
	}

	private String myDepartmentsAs(String loginName) throws Exception {
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", loginName, "password", loginName).trim());
		return get("/org/myDepartmentAction.do?type=my");
	}
}
