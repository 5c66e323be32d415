package com.galnevia.web.action.wbs;

/**
 * The classic project tree (mainViewService) and two menus of a project's window (dynamicMenuService):
 * the finance menu, the panels of Menu.xml narrowed to one panel UID, and the resource management
 * menu, the items whose functions both the user and the project's current status hold.
 */
public class ProjectTreeMenusTest extends ProjectTestCase {

	/** All projects, both plain ones and operation items, that the user may open, in a status his functions name. */
	public void testProjectTree() throws Exception {
		exec("insert into workprocess_stat(statid, objectid, statname, flag, delflag, sequencekey) values (88421, 1, '树上在建', 1, 0, '88421')");
		exec("insert into org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) "
				+ "values (415885, '树上在建', '', 1, 0, 0, 0, '415885', 1, sysdate)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (1, 415885, 2, 1, sysdate)");
		try {
			long a = treeProject("树项目甲", 0, true), b = treeProject("树运维乙", 1, true);
			// no member, but in the administrator's department, which his department right (80101) opens
			treeProject("树项目部门", 0, false);

			String page = get("/wbs/projectTreeAction.do?viewType=allproject&typeID=1&parentID=0&projectID=" + a);
			assertTrue(page, page.contains("nodeid=\"" + a + "&amp;amp;1&amp;amp;0&amp;amp;树项目甲\"")
					&& page.contains("nodeid=\"" + b + "&amp;amp;1&amp;amp;0&amp;amp;树运维乙\""));
			assertTrue(page, page.contains("树项目部门"));
			assertTrue(page, page.contains("<td id=\"projectID\">" + a + "</td>") && page.contains("<td id=\"typeID\">1</td>"));
		} finally {
			exec("delete from org_roleaccess where componentid=415885");
			exec("delete from org_functioncomponent where componentid=415885");
			exec("delete from workprocess_stat where statid=88421");
		}
	}

	/** Logged in in English, the indicator columns set to hours, quality, collection and satisfaction (16 to 128) are titled in English (keys 工时, 质量, 回款, 满意度). */
	public void testIndicatorTitlesInEnglish() throws Exception {
		String[] old = new String[4];
		for (int i = 0; i < 4; i++) old[i] = queryOne("select indicator" + (i + 1) + " from sys_indicator_cfg");
		try {
			exec("update sys_indicator_cfg set indicator1=16, indicator2=32, indicator3=64, indicator4=128");
			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "admin", "password", "admin", "vp_i18n_flag", "en_US").trim());
			String page = get("/wbs/projectTreeAction.do?viewType=allproject&typeID=1&parentID=0");
			assertTrue(page, page.contains("icon49\"&gt;Hours&lt;") && page.contains("icon48\"&gt;Quality&lt;")
					&& page.contains("icon47\"&gt;Payment collection&lt;") && page.contains("icon46\"&gt;Satisfaction&lt;"));
		} finally {
			exec("update sys_indicator_cfg set indicator1=?, indicator2=?, indicator3=?, indicator4=?", (Object[]) old);
		}
	}

	/** A user with the daily-operation collection right (80105) sees an operation in the status of its tenth right slot (101510) in the tree. */
	public void testTreeShowsOperationInTheTenthStatusSlot() throws Exception {
		exec("insert into workprocess_stat(statid, objectid, statname, flag, delflag, sequencekey) values (88431, 4, '运维第十', 1, 0, '88431')");
		exec("update org_functioncomponent set componentname='运维第十' where componentid=101510");
		exec("insert into org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, delflag) "
				+ "values (88431, '运作汇总八八', '', 1, 0, 0, 0, 0, '88431', 0)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (88431, 80105, 2, 1, sysdate)");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (88431, '运作用户', 'opsum88', 'b3BzdW04OA==', 'OPSUM88', 1, 0, 0, 0, 0, sysdate)");
		exec("insert into org_userroleinfo(roleid, departmentid, modifyperson, modifydate, userid) values (88431, 1, 1, sysdate, 88431)");
		try {
			long id = treeProject("第十状态运作", 0, false);
			exec("update pj_baseinfo set type=4, currentstatus=88431 where projectid=?", id);
			exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 88431, 88431)", id);
			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "opsum88", "password", "opsum88").trim());
			String page = get("/wbs/projectTreeAction.do?viewType=allproject&typeID=1&parentID=0");
			assertTrue(page, page.contains("第十状态运作"));
		} finally {
			exec("update org_functioncomponent set componentname='未定义10' where componentid=101510");
			exec("delete from workprocess_stat where statid=88431");
			exec("delete from pj_projectaccess where userid=88431");
			exec("delete from org_userroleinfo where userid=88431");
			exec("delete from org_userinfo where userid=88431");
			exec("delete from org_roleaccess where roleid=88431");
			exec("delete from org_role where roleid=88431");
		}
	}

	/** The project view's field search keeps nothing under the session's characteristic list, so the project search run after it still lists and saves its filter. */
	public void testSearchAfterProjectViewSearch() throws Exception {
		String tag = "视图后查" + System.nanoTime() % 100000;
		get("/wbs/searchProjectViewAction.do?objectID=0&fieldName=a&fieldType=S&fieldValue=b");
		try {
			String page = post("/wbs/projectTreeAction.do", "viewType", "searchproject", "isFilter", "1", "filterid", "0", "filtername", tag,
					"filterdescription", "", "projectName", tag, "projectCode", "", "departmentid", "", "parentProjectCode", "",
					"parentProjectName", "", "description", "", "projectStatus", "", "projectType", "", "startYear", "", "type", "");
			assertTrue(page, page.contains("<title>success</title>") && page.contains(tag));
		} finally {
			exec("delete from userfilter where filtername=?", tag);
		}
	}

	/** The risk total (70.3) and the limit (70.5) are read with their decimals, as the risk screens save them: the project stays off the high-risk list until the limit is 70. */
	public void testHighRiskListTakesAFractionalLimit() throws Exception {
		long id = newProject("风险限值项目");
		exec("update pj_baseinfo set prioritytypeid=0, completepercent=0 where projectid=?", id);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", id);
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", id);
		exec("delete from cfg_riskitemlist");
		exec("delete from cfg_riskitem");
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", "限值风险", "parentRiskItemID", "0", "valueScope", "100");
		String group = queryOne("select max(riskitemid) from cfg_riskitem");
		post("/system/riskConfig/insertRiskItemAction.do", "itemName", "限值项", "parentRiskItemID", group, "valueScope", "100");
		String item = queryOne("select max(riskitemid) from cfg_riskitem");
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "70.3", "listValue", "较高");
		post("/system/riskConfig/insertRiskItemListAction.do", "riskItemID", item, "listScore", "100", "listValue", "极高");
		post("/system/riskConfig/activeRiskAction.do");
		post("/wbs/pjRiskEvaluate/showAction.do", "projectID", "" + id, "typeQuery", "4");
		String initRisk = queryOne("select initriskid from pj_initrisk where projectid=?", id);
		String detail = queryOne("select initdetailid from pj_initriskdetail where initriskid=? and risktiemid=?", initRisk, item);
		String list = queryOne("select listid from cfg_riskitemlist where riskitemid=? and listscore=70.3", item);
		post("/wbs/pjRiskEvaluate/updatePjRiskEvaluateAction.do", "projectID", "" + id, "initRiskID", initRisk, "actualFee", "0",
				"planProfit", "0", "startOrder", "1", "selectedInfo-1", item + "-" + list + "-70.3", "description-1", "", "initdetailID-1", detail);
		String riskInit = queryOne("select riskinitid from cfg_initrisk");
		post("/system/riskConfig/updateInitRiskVOAction.do", "maxRisk", "70.5", "minRisk", "40", "minMoney", "0", "minProfit", "0", "riskInitID", riskInit);
		String page = get("/wbs/projectTreeAction.do?viewType=high");
		assertTrue(page, page.contains("<title>success</title>"));
		post("/system/riskConfig/updateInitRiskVOAction.do", "maxRisk", "70", "minRisk", "40", "minMoney", "0", "minProfit", "0", "riskInitID", riskInit);
		assertFalse(page, page.contains("风险限值项目"));
		page = get("/wbs/projectTreeAction.do?viewType=high");
		assertTrue(page, page.contains("风险限值项目"));
		// the scored item removed from the configuration no longer counts, as on the evaluation page
		post("/system/riskConfig/deleteRiskItemAction.do", "riskItemID", item);
		assertFalse(get("/wbs/projectTreeAction.do?viewType=high").contains("风险限值项目"));
	}

	public void testFinanceMenuPanel() throws Exception {
		long id = newProject("财务菜单项目");
		exec("update pj_baseinfo set currentstatus=88422 where projectid=?", id);
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 88422, 20401, 2)");

		String page = get("/wbs/financeMenuAction.do?typeID=1&UID=2&projectID=" + id);
		assertTrue(page, page.contains("Caption=\"计划\"") && page.contains("Caption=\"任务\""));
		assertFalse(page, page.contains("Caption=\"项目\"") || page.contains("Caption=\"工作日历\""));
		page = get("/wbs/financeMenuAction.do?typeID=1&projectid=" + id);
		assertTrue(page, page.contains("Caption=\"项目\"") && page.contains("Caption=\"计划\""));
		assertFalse(page, page.contains("Caption=\"工时\""));

		// the project id is read as a number
		page = get("/wbs/financeMenuAction.do?typeID=1");
		assertTrue(page, page.contains("<div id=\"errorMessage\">调用错误信息!For input string: \"\"</div>"));
	}

	public void testResourceMenuFollowsStatusAndRole() throws Exception {
		long id = newProject("资源菜单项目"), other = newProject("资源菜单他项目");
		exec("update pj_baseinfo set currentstatus=88423 where projectid in (?, ?)", id, other);
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 88423, 40401, 2), (1, 1, 88423, 40200, 2)");
		exec("insert into org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, delflag) "
				+ "values (88421, '资源查看八八', '', 4, 1, 0, 0, 0, '88421', 0)");
		exec("insert into org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) values (88421, 40401, 2, 1, sysdate), (88421, 40200, 2, 1, sysdate)");
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (88421, '资源菜单用户', 'resmenu88', 'cmVzbWVudTg4', 'RESMENU88', 1, 0, 0, 0, 0, sysdate)");
		try {
			exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 88421, 88421)", id);
			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "resmenu88", "password", "resmenu88").trim());

			String page = get("/wbs/projectResourceManageMenuAction.do?typeID=1&projectID=" + id);
			assertTrue(page, page.contains("<td id=\"functions\"><table border=\"1\"><tr><td>1</td></tr><tr><td>2</td></tr><tr><td>3</td></tr><tr><td>4</td></tr><tr><td>5</td></tr></table>"));
			// a status that no longer opens 40401 leaves the load item (40200) and the fixed item 4
			exec("delete from workprocess_access where accessid=88423 and domainid=40401");
			page = get("/wbs/projectResourceManageMenuAction.do?typeID=1&projectID=" + id);
			assertTrue(page, page.contains("<td id=\"functions\"><table border=\"1\"><tr><td>4</td></tr><tr><td>5</td></tr></table>"));
			// a project he is not a member of: the fixed item alone
			page = get("/wbs/projectResourceManageMenuAction.do?typeID=1&projectID=" + other);
			assertTrue(page, page.contains("<td id=\"functions\"><table border=\"1\"><tr><td>4</td></tr></table>"));
		} finally {
			exec("delete from workprocess_access where accessid=88423");
			exec("delete from pj_projectaccess where userid=88421");
			exec("delete from org_userinfo where userid=88421");
			exec("delete from org_roleaccess where roleid=88421");
			exec("delete from org_role where roleid=88421");
		}
	}

	/** A closed project (seeded status 已关闭 of plain projects) is found by the role search: the project statuses name its right slot (41503) too. */
	public void testRoleSearchListsAClosedProject() throws Exception {
		long id = newProject("角色查已关闭");
		try {
			exec("update pj_baseinfo set currentstatus=3, prioritytypeid=0, completepercent=0 where projectid=?", id);
			exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", id);
			exec("insert into org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, delflag) "
					+ "values (88451, '角色查八八', '', 4, 0, 0, 0, 0, '88451', 0)");
			exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 88451)", id);
			String page = post("/wbs/projectTreeAction.do", "viewType", "searchrole", "roleuserID", "1");
			assertTrue(page, page.contains("角色查已关闭"));
		} finally {
			exec("delete from pj_projectaccess where projectid=?", id);
			exec("delete from org_role where roleid=88451");
			exec("delete from pj_indicatorinfo where projectid=?", id);
			exec("delete from wbs_calendar where projectid=?", id);
			exec("delete from pj_baseinfo where projectid=?", id);
		}
	}

	/** The parent's name fills the column the tree declares for it (parentname). */
	public void testParentNameFillsItsColumn() throws Exception {
		long a = newProject("上级列父"), b = newProject("上级列子");
		exec("update pj_baseinfo set parentprojectid=?, prioritytypeid=0, completepercent=0 where projectid=?", a, b);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", b);
		exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", b);
		String page = get("/wbs/projectTreeAction.do?viewType=allproject&typeID=1&parentID=0&projectID=" + b);
		assertTrue(page, page.contains("col id=\"parentname\"") && page.contains("colid=\"parentname\"&gt;上级列父&lt;"));
	}

	/** A project of the tree's status with its indicator row; the administrator may open it where access is given. */
	private static long treeProject(String name, int opItem, boolean access) throws Exception {
		long id = newProject(name);
		exec("update pj_baseinfo set currentstatus=88421, prioritytypeid=0, completepercent=0, isopitem=? where projectid=?", opItem, id);
		exec("insert into pj_indicatorinfo(projectid, riskindicator, scheduleindicator, costindicator, benefitindicator, delflag) values (?, 0, 0, 0, 0, 0)", id);
		if (access) exec("insert into pj_projectaccess(projectid, userid, roleid) values (?, 1, 1)", id);
		return id;
	}
}
