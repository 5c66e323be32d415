package com.galnevia.web.action.mywork.closeproject;

import com.galnevia.WebTestCase;

/**
 * The closed-project list (currentStatusName 1) of a project manager of its own: the projects the
 * user holds a role in are listed, a user without projects gets an empty list. The rows are
 * ProjectVOs with public fields, so the shared view shows one cell (parentprojectcode) per row.
 * Updating a tracked project (status 2) sets it closed (1).
 */
public class CloseProjectListActionTest extends WebTestCase {

	public static void user(int id, String login) throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(?,?,?,?,?,1,0,0,0,0,sysdate)", id, login, login, com.galnevia.business.utils.Base64Encode.encode(login), login.toUpperCase());
	}

	public void testClosedProjectsOfMine() throws Exception {
		user(92813, "tsc_pm");
		user(92814, "tsc_np");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,departmentid,currentstatus,parentprojectid,projectstatusid,prioritytypeid,sequencekey) values"
				+ "(92810131,'已关闭的项目',0,1,0,1,3,0,1,1,'92810131'),(92810132,'执行中的项目',0,1,0,1,2,0,1,1,'92810132')");
		exec("insert into pj_indicatorinfo(projectid,scheduleindicator,costindicator,riskindicator,benefitindicator) values(92810131,0,0,0,0),(92810132,0,0,0,0)");
		exec("insert into pj_projectaccess(projectid,userid,roleid) values(92810131,92813,2),(92810132,92813,2)");

		assertEquals("success", post("/loginAction.do", "loginName", "tsc_pm", "password", "tsc_pm").trim());
		String page = post("/mywork/closeproject/getCloseProjectListAction.do", "currentStatusName", "1");
		assertTrue(page, page.contains("<td id=\"displayFlag\">2</td>") && page.contains("<th>parentprojectcode</th>"));
		post("/mywork/closeproject/updateCloseProjectAction.do", "projectID", "92810132");
		assertEquals("1", queryOne("select currentstatus from pj_baseinfo where projectid=92810132"));
		// updated again, the closed project is tracked again (2)
		post("/mywork/closeproject/updateCloseProjectAction.do", "projectID", "92810132");
		assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=92810132"));

		setUp();
		assertEquals("success", post("/loginAction.do", "loginName", "tsc_np", "password", "tsc_np").trim());
		page = post("/mywork/closeproject/getCloseProjectListAction.do", "currentStatusName", "1");
		assertTrue(page, page.contains("<td id=\"list\"><table border=\"1\"></table></td>"));
	}
}
