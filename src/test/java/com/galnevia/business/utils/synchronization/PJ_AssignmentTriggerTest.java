/*
 * Checks the project member synchronization through its effects. Each test creates users on the
 * user screen, adds a project row with a code through addProject, and inserts a
 * pm_sync.vo_missionofprj row linking that code to an email. It then fires pjAssignmentTrigger and
 * polls pj_assignment. The first test asserts which user id is assigned, and the second asserts
 * that the team list afterwards counts the member as busy. The fixed project ids 9586 and 9587 are
 * freed in finally, together with the source and assignment rows.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.WebTestCase;

/**
 * The project member synchronization (pjAssignmentTrigger) copies the report system's assignments
 * (VO_MissionOfPrj in pm_sync) into pj_assignment, matching the project by its code and the person by email.
 */
public class PJ_AssignmentTriggerTest extends WebTestCase {

	/** A user deleted on the user screen keeps his email; the assignment goes to the live user of that email. */
	public void testAssignmentGoesToTheLiveUserOfTheEmail() throws Exception {
		login();
		for (int i = 0; i < 2; i++) {
			post("/org/addUserInfoAction.do", "userID", "0", "userName", "ASGU" + i, "description", "", "userFrom", "1", "offlineusr", "1", "loginName", "asgu" + i,
					"password", "p", "employeeCode", "ASGU" + i, "email", "asgu@x.org", "phoneNumber", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1",
					"userRank", "0", "resourceTypeID", "1");
			if (i == 0) post("/org/delUserAction.do", "objectID", "7", "workItemID[]", queryOne("select userid from org_userinfo where loginname='asgu0'"));
		}
		addProject(9586, "派工项目", "ASG9586");
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_missionofprj(project_id varchar2(100), itcode varchar2(200), plan_appint_date date, plan_dism_date date,"
				+ " actual_appint_date date, actual_dism_date date, devote_ratio number)");
		// Plan dates are given, actual dates are left null, and the devote ratio is 0.5.
		exec("insert into pm_sync.vo_missionofprj values('ASG9586','asgu@x.org',date '2026-03-02',date '2026-03-31',null,null,0.5)");
		try {
			// The expected value is asgu1's id. A null from runScheduledJob, meaning no row
			// appeared during polling, fails as well.
			assertEquals(queryOne("select userid from org_userinfo where loginname='asgu1'"), runScheduledJob("pjAssignmentTrigger", new String[] { "0", "15", "0", "*" },
					"select userid from pj_assignment where projectid=9586"));
		} finally {
			exec("delete from pm_sync.vo_missionofprj where project_id='ASG9586'");
			exec("delete from pj_assignment where projectid=9586");
			exec("delete from pj_baseinfo where projectid=9586");
		}
	}

	/** A synchronized member is busy over his plan dates: the team list no longer counts him free today. */
	public void testSynchronizedMemberIsNotFreeOnTheTeamList() throws Exception {
		login();
		post("/org/addUserInfoAction.do", "userID", "0", "userName", "ASGB", "description", "", "userFrom", "1", "offlineusr", "1", "loginName", "asgb",
				"password", "p", "employeeCode", "ASGB", "email", "asgb@x.org", "phoneNumber", "", "attachDeptID", "1", "delflag", "0", "workDeptValue", "1",
				"userRank", "0", "resourceTypeID", "1");
		// Dates derive from today, so the plan window from yesterday to 30 days ahead always
		// covers the day the team list is read.
		java.time.LocalDate today = java.time.LocalDate.now();
		exec("insert into res_team(teamid,teamname,departmentid,description,isinside,crtuserid,crtdate,modifyperson,modifydate,delflag) values(9587,'派工组',1,'d',1,1,sysdate,1,sysdate,0)");
		exec("insert into res_teamaccess(teamid,roleid,userid,accesstype,modifyperson,modifydate) values(9587,1,1,1,1,sysdate)");
		get("/resource/addResourceTeamMemberAction.do?startDate=" + today.minusDays(10) + "&endDate=2099-12-31&teamID=9587&userID=" + queryOne("select userid from org_userinfo where loginname='asgb'"));
		addProject(9587, "派工忙项目", "ASG9587");
		exec("create database if not exists pm_sync");
		exec("create table if not exists pm_sync.vo_missionofprj(project_id varchar2(100), itcode varchar2(200), plan_appint_date date, plan_dism_date date,"
				+ " actual_appint_date date, actual_dism_date date, devote_ratio number)");
		exec("insert into pm_sync.vo_missionofprj values('ASG9587','asgb@x.org',?,?,null,null,1)", java.sql.Date.valueOf(today.minusDays(1)), java.sql.Date.valueOf(today.plusDays(30)));
		try {
			// This only requires that some assignment row appears; the user id is not compared
			// here.
			assertNotNull(runScheduledJob("pjAssignmentTrigger", new String[] { "0", "15", "0", "*" }, "select userid from pj_assignment where projectid=9587"));
			String page = get("/resource/allResourceMainAction.do?panduan=x-yes&id=9587");
			// Cuts the page at team 9587's node so the checks below read that node onward. If the
			// node is absent, indexOf gives -1 and substring throws.
			page = page.substring(page.indexOf("nodeid=\"9587\""));
			// The page carries the values escaped as &gt; and &lt;. The check expects one member
			// counted and zero free today.
			assertTrue(page, page.contains("resourceCount\"&gt;1&lt;") && page.contains("todayOkUse\"&gt;0&lt;"));
		} finally {
			exec("delete from pm_sync.vo_missionofprj where project_id='ASG9587'");
			exec("delete from pj_assignment where projectid=9587");
			exec("delete from pj_baseinfo where projectid=9587");
		}
	}
}
