package com.galnevia.web.action.wbs;

/**
 * The project portfolio's "focus project" view: the projects the user put into the monitoring scope of
 * his home page (wk_mainpage, wk_monitorscope), among those his rights let him see, and no others; one taken out of the
 * scope again leaves the view.
 */
public class FocusProjectTest extends ProjectTestCase {

	public void testFocusProjectsAreTheMonitoredOnes() throws Exception {
		String tag = "关注" + System.nanoTime() % 100000;
		long a = newProject(tag + "甲"), b = newProject(tag + "乙"), c = newProject(tag + "丙");
		// a project status of its own, and the function right (a 415xx component named after the
		// status) under which admin's role lists projects in that status
		long stat = newId("statid");
		long component = 4159000 + stat % 1000;
		exec("insert into workprocess_stat(objectid,statid,statname,flag,delflag) values(1,?,?,0,0)", stat, tag);
		exec("insert into org_functioncomponent(componentid,componentname,componenttype,parentcomponentid,delflag) values(?,?,1,0,0)", component, tag);
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(1,?,2)", component);
		for (long id : new long[] { a, b, c }) {
			// the list reads the project's priority and its indicator row
			exec("update pj_baseinfo set currentstatus=?, prioritytypeid=1 where projectid=?", stat, id);
			exec("insert into pj_indicatorinfo(projectid,benefitindicator,costindicator,scheduleindicator,riskindicator) values(?,0,0,0,0)", id);
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2",
					"idstr", "1");
		}
		long tagid = newId("tagid");
		exec("insert into wk_mainpage(sequencekey,userid,tagid) values(?,1,?)", tagid, tagid);
		post("/mywork/addProjectListAction.do", "mainPageID", String.valueOf(tagid), "type", "1", "objectID", String.valueOf(a),
				"objectID", String.valueOf(b));
		assertEquals("2", queryOne("select count(*) from wk_monitorscope where tagid=? and typeid=1", tagid));
		// the tab's scope list (getMonitorscopeAction) names both
		String scope = post("/mywork/getMonitorscopeAction.do", "mainPageID", String.valueOf(tagid));
		assertTrue(scope, scope.contains(tag + "甲") && scope.contains(tag + "乙") && !scope.contains(tag + "丙"));

		String page = post("/wbs/projectTreeAction.do", "viewType", "focusproject", "displayType", "list");
		assertTrue(page, page.contains(tag + "甲") && page.contains(tag + "乙"));
		assertFalse(page, page.contains(tag + "丙"));

		// taken out of the monitoring scope again (ids "objectid-typeid"): no longer a focus project
		post("/mywork/delMonitorscopeAction.do", "mainPageID", String.valueOf(tagid), "objectID", b + "-1");
		assertEquals(String.valueOf(a), queryOne("select group_concat(objectid) from wk_monitorscope where tagid=?", tagid));
		page = post("/wbs/projectTreeAction.do", "viewType", "focusproject", "displayType", "list");
		assertTrue(page, page.contains(tag + "甲") && !page.contains(tag + "乙"));
	}
}
