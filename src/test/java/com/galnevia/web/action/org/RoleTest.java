package com.galnevia.web.action.org;

/**
 * Roles and their function rights on roleManageService: new-role form, add, list, reorder, remove.
 */
public class RoleTest extends OrgTestCase {

	public void testAddListReorderRemove() throws Exception {
		login();
		String page = get("/org/initRoleAction.do?roleTypeID=1");
		assertTrue(page, page.contains("id=\"roleInfoTree\""));

		page = post("/org/addRoleAction.do", "roleID", "0", "roleName", "部门管理员", "description", "管部门", "roleTypeID", "1",
				"read", "52001", "read", "52005", "write", "52005");
		assertTrue(page, page.contains("<title>success</title>"));
		String r = queryOne("select roleid from org_role where rolename='部门管理员'");
		assertNotNull(r);
		assertEquals("1", queryOne("select accesslevel from org_roleaccess where roleid=? and componentid=52001", r));
		assertEquals("2", queryOne("select accesslevel from org_roleaccess where roleid=? and componentid=52005", r));
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "部门观察员", "description", "", "roleTypeID", "1", "read", "52001");
		String r2 = queryOne("select roleid from org_role where rolename='部门观察员'");

		page = get("/org/roleListAction.do?roleTypeID=1");
		assertTrue(page, page.contains("<th>roleName</th><td>部门管理员</td>") && page.contains("<th>roleName</th><td>部门观察员</td>"));

		r = r + "";
		String res = get("/org/roleMgrAction.do?method=ChangeRoleseq&roletype=1&idstr=" + r2 + "," + r + "&seqstr=0001,0002");
		assertEquals("{success: true}", res.trim());
		assertEquals("0001", queryOne("select sequencekey from org_role where roleid=?", r2));

		page = get("/org/removeRoleAction.do?componentType=1&roleName=x&roleID=" + r);
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("1", queryOne("select delflag from org_role where roleid=?", r));
		assertEquals("0", queryOne("select count(*) from org_roleaccess where roleid=?", r));
		assertEquals("1", queryOne("select count(*) from sys_log_temp where content='删除角色：部门管理员'"));
	}

	/** The role configuration screen (saveRoleCfg) saves a new role with its function rights, then changes its name and rights. */
	public void testRoleConfigSavedAndChanged() throws Exception {
		login();
		String page = post("/org/roleMgrAction.do", "method", "saveRoleCfg", "roleID", "0", "roleName", "配置角色甲", "description", "初",
				"roleTypeID", "1", "read_52001", "1", "write_52005", "1", "read_52008", "0");
		assertTrue(page, page.contains("<td id=\"isForward\">true</td>"));
		String r = queryOne("select roleid from org_role where rolename='配置角色甲' and delflag=0");
		assertEquals("52001:1,52005:2", queryOne("select group_concat(componentid||':'||accesslevel order by componentid) from org_roleaccess where roleid=?", r));

		post("/org/roleMgrAction.do", "method", "saveRoleCfg", "roleID", r, "roleName", "配置角色乙", "description", "改", "roleTypeID", "1", "read_52005", "1");
		assertEquals("配置角色乙:改:0", queryOne("select rolename||':'||description||':'||delflag from org_role where roleid=?", r));
		assertEquals("52005:1", queryOne("select group_concat(componentid||':'||accesslevel order by componentid) from org_roleaccess where roleid=?", r));
		assertEquals("1", queryOne("select count(*) from sys_log_temp where content='修改角色：配置角色乙'"));
	}

	/** Editing a role (initRoleAction with its id) shows the role with the rights stored for it. */
	public void testEditRoleShowsItsRights() throws Exception {
		login();
		post("/org/addRoleAction.do", "roleID", "0", "roleName", "编辑角色", "description", "", "roleTypeID", "1",
				"read", "52001", "read", "52005", "write", "52005");
		String r = queryOne("select roleid from org_role where rolename='编辑角色'");
		String page = get("/org/initRoleAction.do?roleTypeID=1&roleName=x&roleID=" + r);
		assertTrue(page, page.contains("<th>roleName</th><td>编辑角色</td>"));
		assertTrue(page, page.contains("<tr><th>52001</th><td>1</td></tr>") && page.contains("<tr><th>52005</th><td>2</td></tr>"));
	}
}
