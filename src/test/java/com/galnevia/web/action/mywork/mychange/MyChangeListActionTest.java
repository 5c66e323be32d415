/*
 * Logs in as a user who holds role 2 on two seeded projects and checks three things. The status-1
 * change list renders, and updating the project in status 1 moves it to status 2. A second user
 * with no project access then gets an empty list.
 */
package com.galnevia.web.action.mywork.mychange;

import com.galnevia.WebTestCase;
import com.galnevia.web.action.mywork.closeproject.CloseProjectListActionTest;

/**
 * My change list (currentStatusName 1): the projects of a project manager of its own are listed,
 * a user without projects gets an empty list. Updating a project switches it between 1 and 2.
 */
public class MyChangeListActionTest extends WebTestCase {

	public void testChangeListOfMine() throws Exception {
		// The login below uses the login name as the password for these helper-made users.
		CloseProjectListActionTest.user(92815, "tsc_chg");
		CloseProjectListActionTest.user(92816, "tsc_nochg");
		// One project is already in current status 2 and the other is in status 1, so only the
		// second can show the update's effect.
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,departmentid,currentstatus,parentprojectid,projectstatusid,prioritytypeid,sequencekey) values"
				+ "(92810141,'变更中的项目',0,1,0,1,2,0,1,1,'92810141'),(92810142,'跟踪的项目',0,1,0,1,1,0,1,1,'92810142')");
		exec("insert into pj_indicatorinfo(projectid,scheduleindicator,costindicator,riskindicator,benefitindicator) values(92810141,0,0,0,0),(92810142,0,0,0,0)");
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(92810141,92815,2),(92810142,92815,2)");

		assertEquals("success", post("/loginAction.do", "loginName", "tsc_chg", "password", "tsc_chg").trim());
		String page = post("/mywork/mychange/getMyChangeListAction.do", "currentStatusName", "1");
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>") && page.contains("<th>parentprojectcode</th>"));
		post("/mywork/mychange/updateMyChangeAction.do", "projectID", "92810142");
		assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=92810142"));

		// setUp runs again before the second login, as the login helpers in the other tests here
		// do.
		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "tsc_nochg", "password", "tsc_nochg").trim());
		page = post("/mywork/mychange/getMyChangeListAction.do", "currentStatusName", "1");
		// A user with no pj_projectaccess rows gets a list cell holding only an empty table.
		assertTrue(page, page.contains("<td id=\"list\"><table border=\"1\"></table></td>"));
	}
}
