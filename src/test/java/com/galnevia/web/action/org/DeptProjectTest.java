package com.galnevia.web.action.org;

/**
 * A department's projects (deptManageService): its projects and its operation items (isopitem 1) as tree
 * tables, the project tree of the department, and its resource teams. A project is listed where the user
 * may see it: a direct project access row, and a status whose name is one of the user's 415xx functions.
 */
public class DeptProjectTest extends OrgTestCase {

	public void testProjectsItemsTreeAndTeams() throws Exception {
		login();
		String d = addDept("1", "项目部八八", "DP88");
		exec("insert into workprocess_stat(statid, objectid, statname, flag, delflag, sequencekey) values (88401, 1, '部门在建', 1, 0, '88401')");
		exec("insert into org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) "
				+ "values (415884, '部门在建', '', 1, 0, 0, 0, '415884', 1, sysdate)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (1, 415884, 2, 1, sysdate)");
		project(88401, "部门项目甲", d, 0);
		project(88402, "部门项目乙", d, 0);
		project(88403, "部门运维事项", d, 1);
		project(88404, "总部项目八八", "1", 0);
		exec("insert into res_team(teamid, teamname, description, departmentid) values (88401, '开发组八八', '后端', ?), (88402, '测试组八八', '', ?), (88403, '总部组八八', '', 1)", d, d);

		String page = get("/org/queryDeptProjectAction.do?deptID=" + d);
		assertTrue(page, page.contains("&lt;name&gt;部门项目甲&lt;/name&gt;&lt;NodeData nodeid=\"88401\"")
				&& page.contains("&lt;name&gt;部门项目乙&lt;/name&gt;") && page.contains("&lt;Cell colid=\"t1\"&gt;项目部八八&lt;/Cell&gt;"));
		assertFalse(page, page.contains("部门运维事项") || page.contains("总部项目八八"));

		page = get("/org/getOptProjectAction.do?deptID=" + d);
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>") && page.contains("&lt;name&gt;部门运维事项&lt;/name&gt;&lt;NodeData nodeid=\"88403\""));
		assertFalse(page, page.contains("部门项目甲"));

		page = get("/org/deptProjectTreeAction.do?deptID=" + d + "_0");
		assertTrue(page, page.contains("&lt;Cell colid=\"projectCode\"&gt;DP88402&lt;/Cell&gt;") && page.contains("&lt;Cell colid=\"projectStatus\"&gt;部门在建&lt;/Cell&gt;"));
		assertFalse(page, page.contains("总部项目八八"));

		page = get("/org/getDeptResTeamAction.do?type=0&deptID=" + d);
		assertTrue(page, page.contains("&lt;name&gt;开发组八八&lt;/name&gt;&lt;NodeData nodeid=\"88401\" nodetypeid=\"0\" /&gt;&lt;CellData&gt;&lt;Cell colid=\"t1\"&gt;后端")
				&& page.contains("&lt;name&gt;测试组八八&lt;/name&gt;"));
		assertFalse(page, page.contains("总部组八八"));
		page = get("/org/getDeptResTeamAction.do?type=1&deptID=" + d);
		assertTrue(page, page.contains("<td id=\"xmlStr\">") && page.contains("开发组八八"));
	}

	/** The project tree takes "<department>_<kind>"; without the "_" the service fails. */
	public void testTreeNeedsTheKind() throws Exception {
		login();
		String page = get("/org/deptProjectTreeAction.do?deptID=1");
		assertTrue(page, page.contains("<div id=\"errorMessage\">调用错误信息!"));
	}

	/** A project of the department with its indicator row, in the status above, that the administrator may open. */
	private static void project(int id, String name, String dept, int opItem) throws Exception {
		exec("insert into pj_baseinfo(projectid, projectcode, projectname, type, parentprojectid, sequencekey, departmentid, projectstatusid, currentstatus, "
				+ "prioritytypeid, completepercent, isopitem, planstartdate, planenddate, delflag) values (?, ?, ?, 1, 0, ?, ?, 1, 88401, 0, 0, ?, date'2026-01-05', date'2026-06-30', 0)",
				id, "DP" + id, name, String.valueOf(id), dept, opItem);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", id);
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", id);
	}
}
