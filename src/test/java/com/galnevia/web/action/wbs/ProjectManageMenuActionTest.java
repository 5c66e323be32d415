package com.galnevia.web.action.wbs;

/**
 * The project window's menu (dynamicMenuService, menuList): the panels of WEB-INF/classes/Menu.xml whose
 * functions both the project's current status and the user have.
 */
public class ProjectManageMenuActionTest extends ProjectTestCase {

	public void testMenuFollowsStatusAndFunctions() throws Exception {
		long id = newProject("菜单项目");
		String pid = String.valueOf(id);
		exec("update pj_baseinfo set currentstatus=9761 where projectid=?", id);
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 9761, 20401, 2), (1, 1, 9761, 40901, 2)");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (9761, '菜单项目经理', 'menu_pm', 'bWVudV9wbQ==', 'MENU_PM', 1, 0, 0, 0, 0, sysdate)");
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pid, "typeID", "1", "userstr", "2", "idstr", "9761");

		// the administrator: the project's panels; the timesheet panel needs 40901, which he has not
		String page = get("/wbs/projectManageMenuAction.do?typeID=1&projectID=" + pid);
		assertTrue(page, page.contains("Caption=\"访问控制\"") && page.contains("Caption=\"任务\""));
		assertFalse(page, page.contains("Caption=\"工时\""));

		// a status that opens no function shows no panel
		exec("update pj_baseinfo set currentstatus=9762 where projectid=?", id);
		page = get("/wbs/projectManageMenuAction.do?typeID=1&projectID=" + pid);
		assertTrue(page, page.contains("id=\"functiondoc\"") && !page.contains("Panel"));

		// the project manager of this project alone: only the timesheet panel
		exec("update pj_baseinfo set currentstatus=9761 where projectid=?", id);
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "menu_pm", "password", "menu_pm").trim());
		page = get("/wbs/projectManageMenuAction.do?typeID=1&projectID=" + pid);
		assertTrue(page, page.contains("Caption=\"项目工时审批\""));
		assertFalse(page, page.contains("Caption=\"访问控制\""));
	}
}
