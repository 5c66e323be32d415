package com.galnevia.web.action.cmmi;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * CMMI project tree: the projects the user may open, each with the newest CMMI report it has
 * (cmmiProjectService), and the report centre's project tree (mainViewService, mainviewRPT).
 */
public class CmmiProjectTreeTest extends ProjectTestCase {

	public void testProjectTrees() throws Exception {
		exec("insert into workprocess_stat(statid, objectid, statname, flag, delflag, sequencekey) values (930301, 1, '度量在建', 1, 0, '930301')");
		exec("insert into org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) "
				+ "values (415930, '度量在建', '', 1, 0, 0, 0, '415930', 1, sysdate)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (1, 415930, 2, 1, sysdate)");
		try {
			long a = treeProject("度量项目甲", true), b = treeProject("度量项目乙", true);
			// no member, but in the administrator's department, which his department right (80101) opens
			treeProject("度量项目部门", false);
			exec("insert into cmmi_rpt_cover(rptid, projectid, rpttype, rptdate) values (930311, ?, 1, date'2026-03-01'), (930315, ?, 2, date'2026-04-01')", a, a);

			String page = get("/cmmi/getProjectTreeAction.do?viewType=allproject");
			// id & type & parent & name & newest report id (0 without one)
			assertTrue(page, page.contains("nodeid=\"" + a + "&amp;amp;1&amp;amp;0&amp;amp;度量项目甲&amp;amp;930315\"")
					&& page.contains("nodeid=\"" + b + "&amp;amp;1&amp;amp;0&amp;amp;度量项目乙&amp;amp;0\""));
			assertTrue(page, page.contains("度量项目部门"));

			page = get("/cmmi/projectTreeAction.do?viewType=allproject&typeID=1&parentID=0&projectName=x&projectID=" + b);
			assertTrue(page, page.contains("nodeid=\"" + a + "&amp;amp;1&amp;amp;0&amp;amp;度量项目甲\"")
					&& page.contains("nodeid=\"" + b + "&amp;amp;1&amp;amp;0&amp;amp;度量项目乙\""));
			assertTrue(page, page.contains("度量项目部门"));
			assertTrue(page, page.contains("<td id=\"projectID\">" + b + "</td>") && page.contains("<td id=\"typeID\">1</td>"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectname like '度量项目%'");
			exec("delete from org_roleaccess where componentid=415930");
		}
	}

	/** The tree hands on the right-click menus it builds, CM1 the default. */
	public void testTreeCarriesItsContextMenus() throws Exception {
		String page = get("/cmmi/getProjectTreeAction.do?viewType=allproject");
		assertTrue(page, page.contains("&lt;ContextMenu id=\"CM1\"&gt;&lt;Menu item=\"MenuItem3\" /&gt;")
				&& page.contains("&lt;DefaultCM&gt;CM1&lt;/DefaultCM&gt;&lt;/ContextMenus&gt;"));
	}

	/** A project in the tree's status with its indicator row; the administrator a member where access is given. */
	private static long treeProject(String name, boolean access) throws Exception {
		long id = newProject(name);
		exec("update pj_baseinfo set currentstatus=930301, prioritytypeid=0, completepercent=0 where projectid=?", id);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", id);
		if (access) exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", id);
		return id;
	}
}
