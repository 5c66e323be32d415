package com.galnevia.web.action;

import com.galnevia.web.action.org.OrgTestCase;

/**
 * The main frame after login: header bar, a window with its left menu, and the blank menu page.
 */
public class MainFrameTest extends OrgTestCase {

	/** A phase's window reads its project's type (an internal project, type 0, gets the phase menus named _pf); pj_phase has no type of its own, so the unqualified type is the project's. */
	public void testPhaseWindowOfAnInternalProject() throws Exception {
		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (8206, '内部项目8206', 'IN8206', 0, 0, 1, '8206', 0, 0, 0)");
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag) values (8206, 8206, '需求阶段', 0, 0)");
		try {
			login();
			String page = post("/vframe/openWindowAction.do", "entityId", "21", "objectid", "8206", "winTitle", "需求阶段", "topFrame", "objTitle=阶段",
					"leftFrame", "fileName=phasebar;phaseID=8206", "rightFrame", "/project/blank.do");
			assertTrue(page, page.contains("openWindowMenuAction.do?fileName=phasebar_pf&amp;phaseID=8206"));
		} finally {
			exec("delete from pj_phase where phaseid = 8206");
			exec("delete from pj_baseinfo where projectid = 8206");
		}
	}

	public void testHeaderBarWindowAndMenu() throws Exception {
		login();
		String page = get("/initHeaderBarAction.do");
		assertTrue(page, page.contains("id=\"barxml\""));
		assertTrue(page, page.contains("新建用户") && page.contains("查找部门"));

		page = post("/vframe/openWindowAction.do", "winTitle", "部门", "topFrame", "objTitle=部门;objName=总部",
				"leftFrame", "fileName=deptBar;objectID=6;departmentID=1", "rightFrame", "/project/org/deptInfoToolbarAction.do?departmentID=1");
		assertTrue(page, page.contains("openWindowMenuAction.do?fileName=deptBar&amp;objectID=6&amp;departmentID=1"));
		assertTrue(page, page.contains("<td id=\"title\">部门</td>"));

		page = get("/vframe/openWindowMenuAction.do?fileName=deptBar&objectID=6&departmentID=1");
		assertTrue(page, page.contains("\"text\":\"部门信息\"") && page.contains("\"text\":\"部门权限\""));
		assertTrue(page, page.contains("\"displayflag\":\"2\""));

		page = get("/menuBlankAction.do?forward=success&url=/project/org/deptListToobarAction.do;x=1");
		assertTrue(page, page.contains("deptListToobarAction.do&amp;x=1"));
	}

	/** Each header shortcut opens its page: the link carries the object type (and new object) its action reads. */
	public void testHeaderShortcutsOpenTheirPages() throws Exception {
		login();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("url=\"/project([^\"]+)\"").matcher(get("/initHeaderBarAction.do"));
		int n = 0;
		for (; m.find(); n++) {
			String page = get(m.group(1).replace("&amp;amp;", "&"));
			assertTrue(m.group(1) + page, status == 200 && page.contains("<td id=\"displayFlag\">2</td>"));
		}
		assertEquals(4, n);
	}

	/** An entity's extra menu items follow the item named as their predecessor, the others go last. */
	public void testEntityMenuItemFollowsItsPredecessor() throws Exception {
		exec("insert into temp_menu_workitem(componentid, cpid, entityid, menuid, preid, text, url) values "
				+ "(0, 52001, 6, 8801, 12, '后接权限', '/project/a.do'), (0, 52001, 6, 8802, -1, '排在末尾', '/project/b.do')");
		try {
			login();
			String page = get("/vframe/openWindowMenuAction.do?fileName=deptBar&objectID=6&departmentID=1");
			int rights = page.indexOf("\"text\":\"部门权限\""), item = page.indexOf("\"text\":\"后接权限\""),
					projects = page.indexOf("\"text\":\"部门项目\""), last = page.indexOf("\"text\":\"排在末尾\"");
			assertTrue(page, rights > 0 && rights < item && item < projects && projects < last);
		} finally {
			exec("delete from temp_menu_workitem where menuid in (8801, 8802)");
		}
	}

	/** Menu items need their function: a user without any role gets the user window menu empty. */
	public void testMenuFollowsTheUsersFunctions() throws Exception {
		login();
		String page = get("/vframe/openWindowMenuAction.do?fileName=userBar&objectID=7&workItemID=1");
		assertTrue(page, page.contains("\"text\":\"用户信息\"") && page.contains("\"text\":\"修改历史\""));
		page = get("/initHeaderBarAction.do");
		assertTrue(page, page.contains("新建用户"));

		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (9401, '无角色', 'menu_none', 'bWVudV9ub25l', 'MENU_NONE', 1, 0, 0, 0, 0, sysdate)");
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "menu_none", "password", "menu_none").trim());
		page = get("/vframe/openWindowMenuAction.do?fileName=userBar&objectID=7&workItemID=1");
		assertTrue(page, page.contains("id=\"jsonStr\""));
		assertFalse(page, page.contains("用户信息"));
		page = get("/initHeaderBarAction.do");
		assertTrue(page, page.contains("id=\"barxml\""));
		assertFalse(page, page.contains("新建用户"));
	}

	/** Menu files are read only from WEB-INF/classes/menu. */
	public void testMenuFileOutsideTheMenuFolder() throws Exception {
		login();
		String page = get("/vframe/openWindowMenuAction.do?fileName=../../web&objectID=6");
		assertTrue(page, page.contains("无效的菜单文件名称"));
	}
}
