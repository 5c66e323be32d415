package com.galnevia.web.action.system.tools;

import com.galnevia.WebTestCase;

/**
 * Data import tools: the roles of users read from an Excel sheet (header row: 员工编号, 姓名, then one column
 * per role). Without a licence the program allows no further personal users, so the roles of a known user are
 * refused by that limit and the user keeps his roles; an unknown employee code is reported back.
 */
public class ImportUserRoleInfoTest extends WebTestCase {

	public void testImportUserRoles() throws Exception {
		login();
		exec("insert into org_userinfo(userid,loginname,employeecode,username,email,delflag) values(96811,'roles96811','R96811','角色导入','r96811@example.com',0)");
		exec("insert into org_userroleinfo(userid,roleid,departmentid) values(96811,1,1)");
		String page = upload("/system/tools/importUserRoleInfoAction.do", "file", "roles.xls", "application/vnd.ms-excel",
				sheet(new String[] { "R96811", "角色导入", "项目经理", "项目成员" }));
		assertTrue(page, page.contains("个人用户总数超过允许最大个人用户数"));
		assertEquals("1", queryOne("select group_concat(roleid order by roleid) from org_userroleinfo where userid=96811"));

		page = upload("/system/tools/importUserRoleInfoAction.do", "file", "roles.xls", "application/vnd.ms-excel",
				sheet(new String[] { "R96812", "无此人", "项目经理", "" }));
		assertTrue(page, page.contains("用户编号不存在"));
		assertNull(queryOne("select roleid from org_userroleinfo where roleid=2 and userid=96811"));
	}

	private static byte[] sheet(String[] row) throws Exception {
		return ImportUserInfoTest.sheet("角色", new String[] { "员工编号", "姓名", "角色1", "角色2" }, new String[][] { row });
	}
}
