package com.galnevia.web.action.mywork;

import com.galnevia.WebTestCase;

/**
 * My task tree (all of my time, taskScope 6): the projects I am assigned to with their tasks, as
 * the tree's XML; a project I am not assigned to is left out.
 */
public class InitMyTaskTreeActionTest extends WebTestCase {

	public void testMyTaskTree() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92817,'任务树成员','tsc_tree',?,'TSC_TREE',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("tsc_tree"));
		assertEquals("success", post("/loginAction.do", "loginName", "tsc_tree", "password", "tsc_tree").trim());
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values"
				+ "(92810151,'任务树项目',0,1,0,date'2026-01-01',date'2027-12-31'),(92810152,'任务树无关项目',0,1,0,date'2026-01-01',date'2027-12-31')");
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(92810151,92810151,92817,1,1)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype) values"
				+ "(92810151,92810151,'树上需求分析',0,date'2026-11-02',date'2026-11-06',0),(92810152,92810151,'树上系统测试',0,date'2026-11-09',date'2026-11-20',0),"
				+ "(92810153,92810152,'无关任务',0,date'2026-11-09',date'2026-11-20',0)");
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,submitstatus,workinbudget,planstartdate,planenddate) values"
				+ "(92810151,92810151,92810151,92817,1,1,2400,date'2026-11-02',date'2026-11-06'),(92810152,92810152,92810151,92817,1,1,4800,date'2026-11-09',date'2026-11-20')");
		// the task's resources and its submitted hours (with overtime); a saved, unsubmitted day is not counted
		exec("insert into wk_timesheet(timesheetid,taskid,projectid,userid) values(92810151,92810152,92810151,92817)");
		exec("insert into wk_timesheetdetail(timesheetdetailid,timesheetid,manhour,manovertime,submitstate,timesheetdate) values"
				+ "(92810151,92810151,3,1.5,1,date'2026-11-09'),(92810152,92810151,8,0,0,date'2026-11-10')");
		String page = post("/mywork/initMyTaskTreeAction.do", "taskScope", "6");
		assertTrue(page, page.contains("<td id=\"taskScope\">6</td>") && page.contains("nodeid=\"PJ_92810151\""));
		assertTrue(page, page.contains("nodeid=\"T_92810151_92810151\"") && page.contains("&lt;name&gt;树上系统测试&lt;/name&gt;"));
		assertFalse(page, page.contains("任务树无关项目") || page.contains("无关任务"));
		assertTrue(page, page.contains("&lt;Cell colid=\"t5\"&gt;任务树成员&lt;/Cell&gt;&lt;Cell colid=\"t6\"&gt;4.5&lt;/Cell&gt;"));
		// the task status list of the tree's filter names the statuses the code sets (0, 1, 2)
		String stat = post("/mywork/myTaskTreeAction.do", "themethod", "getTaskStat", "objectID", "31");
		assertTrue(stat, stat.contains("{statid:'1',statname:'进行中'}"));
		// the WBS type of the project a task of mine belongs to
		exec("update pj_baseinfo set pptype=3 where projectid=92810151");
		assertEquals("3", post("/mywork/getProjectWBSTypeAction.do", "taskid", "92810152").trim());
	}

	/**
	 * A task made only for reporting hours (timesheetflag 1, no dates, as adding a project to the week's
	 * timesheet writes it) is no task of the tree: this month's tree lists the project's tasks without it;
	 * it stopped the tree on the task's missing plan start.
	 */
	public void testTimesheetOnlyTaskStaysOffTheTree() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values(92810161,'报工任务项目',0,1,0,date'2000-01-01',date'2099-12-31')");
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(92810161,92810161,1,1,1)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype,sequencekey) values(92810161,92810161,'长期维护',0,date'2000-01-01',date'2099-12-31',0,'0001')");
		exec("insert into tk_baseinfo(taskid,projectid,modifydate,modifyperson,timesheetflag,taskname,description) values(92810162,92810161,sysdate,1,1,'项目报工','项目报工')");
		String page = post("/mywork/initMyTaskTreeAction.do", "taskScope", "4");
		assertTrue(page, page.contains("nodeid=\"T_92810161_92810161\"") && !page.contains("92810162"));
		exec("delete from pj_assignment where assignmentid=92810161");
	}

	/**
	 * This week's tree (taskScope 2) with weeks starting on Sunday (startdayofweek 0): the week runs from
	 * this week's Sunday to its Saturday, so a task of that Saturday is listed and one starting on the next
	 * Sunday is not.
	 */
	public void testThisWeekFollowsTheConfiguredStartDay() throws Exception {
		login();
		java.time.LocalDate sun = java.time.LocalDate.now().with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.SUNDAY));
		long p = newId("projectid"), a = newId("pj_assignmentid"), t1 = newId("taskid"), t2 = newId("taskid");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values(?,'周日起始项目',0,1,0,?,?)",
				p, java.sql.Date.valueOf(sun.minusDays(30)), java.sql.Date.valueOf(sun.plusDays(60)));
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", a, p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype,sequencekey) values(?,?,'周六任务',0,?,?,0,'0001'),(?,?,'下周日任务',0,?,?,0,'0002')",
				t1, p, java.sql.Date.valueOf(sun.plusDays(6)), java.sql.Date.valueOf(sun.plusDays(6)), t2, p, java.sql.Date.valueOf(sun.plusDays(7)), java.sql.Date.valueOf(sun.plusDays(9)));
		exec("update cfg_system set startdayofweek=0");
		try {
			String page = post("/mywork/initMyTaskTreeAction.do", "taskScope", "2");
			assertTrue(page, page.contains("nodeid=\"T_" + t1 + "_" + p + "\"") && !page.contains("nodeid=\"T_" + t2 + "_" + p + "\""));
		} finally {
			exec("update cfg_system set startdayofweek=1");
			exec("delete from pj_assignment where assignmentid=?", a);
		}
	}

	/**
	 * A project whose own copy says hours go to its tasks (timesheetmode 2) while the system default is 0:
	 * its rows in the tree offer the task timesheet menu (TTS); they followed cfg_system and had none.
	 */
	public void testMenuFollowsTheProjectsTimesheetMode() throws Exception {
		login();
		long p = newId("projectid"), a = newId("pj_assignmentid"), t = newId("taskid");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,timesheetmode,effortmode,planstartdate,planenddate) values(?,'按任务报工项目',0,1,0,2,0,date'2000-01-01',date'2099-12-31')", p);
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", a, p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype,sequencekey) values(?,?,'设计',0,date'2000-01-01',date'2099-12-31',0,'0001')", t, p);
		try {
			String page = post("/mywork/initMyTaskTreeAction.do", "taskScope", "4");
			assertTrue(page, page.contains("nodeid=\"PJ_" + p + "\" nodetypeid=\"0\" image=\"07\" /&gt;&lt;CMenu&gt;TTS&lt;"));
		} finally {
			exec("delete from pj_assignment where assignmentid=?", a);
		}
	}

	/**
	 * A second request for me on a project whose first one I confirmed (verifyresreqAction): I refuse it, then
	 * confirm it, and the first stays confirmed; the status was read from the first row, so neither went through.
	 * A team's assignment of me to one of the project's virtual requirements (ismatch 0) waits for the project's
	 * answer through both; it was refused and confirmed with them.
	 */
	public void testSecondRequestOfAProjectIsAnswered() throws Exception {
		login();
		long p = newId("projectid"), a = newId("pj_assignmentid"), b = newId("pj_assignmentid"), c = newId("pj_assignmentid");
		String ins = "insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus,ismatch) values(?,?,1,?,1,?)";
		exec(ins, a, p, 1, 1);
		exec(ins, b, p, 2, 1);
		exec(ins, c, p, 2, 0);
		String q = "/mywork/verifyresreqAction.do?str=p_" + p + ";x&verified=", s = "select group_concat(approvalstatus order by assignmentid) from pj_assignment where projectid=?";
		try {
			get(q + "false");
			assertEquals("1,3,2", queryOne(s, p));
			get(q + "true");
			assertEquals("1,1,2", queryOne(s, p));
		} finally {
			exec("delete from pj_assignment where projectid=?", p);
		}
	}

	/**
	 * A task of mine that a second member shares: my task list (getMyTaskTreeList) holds it once; it came once for
	 * each of its assignees.
	 */
	public void testTaskOfTwoAssigneesIsListedOnce() throws Exception {
		login();
		long p = newId("projectid"), a = newId("pj_assignmentid"), t = newId("taskid"), ta1 = newId("tk_assignmentid"), ta2 = newId("tk_assignmentid");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,currentstatus,planstartdate,planenddate) values(?,'两人任务项目',0,1,0,2,date'2000-01-01',date'2099-12-31')", p);
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", a, p);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate,metatype,sequencekey) values(?,?,'两人任务',0,date'2000-01-01',date'2099-12-31',0,'0001')", t, p);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,submitstatus) values(?,?,?,1,1,1),(?,?,?,2,1,1)", ta1, t, p, ta2, t, p);
		try {
			String json = post("/mywork/myTaskTreeAction.do", "themethod", "getMyTaskTreeList", "objectID", "31");
			assertEquals(json, 1, json.split("_id:'" + t + "'", -1).length - 1);
		} finally {
			for (String table : "tk_assignment tk_baseinfo pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + table + " where projectid=?", p);
		}
	}

	private static long newId(String uidname) throws Exception {
		exec("update uidgenerator set uidvalue=uidvalue+1 where uidname=?", uidname);
		return Long.parseLong(queryOne("select uidvalue from uidgenerator where uidname=?", uidname));
	}
}
