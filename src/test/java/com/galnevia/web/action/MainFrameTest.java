package com.galnevia.web.action;

import com.galnevia.WebTestCase;

/**
 * The main frame after login: header bar, a window with its left menu, and the blank menu page.
 */
public class MainFrameTest extends WebTestCase {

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

	/** Menu files are read only from WEB-INF/classes/menu. */
	public void testMenuFileOutsideTheMenuFolder() throws Exception {
		login();
		String page = get("/vframe/openWindowMenuAction.do?fileName=../../web&objectID=6");
		assertTrue(page, page.contains("无效的菜单文件名称"));
	}
}
