package com.galnevia.web.action.timesheet;

import com.galnevia.web.action.mywork.MyWorkTestCase;

/**
 * The weekly timesheet grid: add unplanned tasks to a project of mine, fill in and submit hours,
 * the project manager approves or refuses them, a row is removed, a task is deleted from the week.
 */
public class TimeSheetDataActionTest extends MyWorkTestCase {

	private static final String[] WEEK = { "startDate", "2026-12-14", "endDate", "2026-12-20" };

	public void testFillSubmitAndApprove() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(900000000L + stamp), pj2 = String.valueOf(800000000L + stamp);
		// running projects (their status is not a closing one) that I take part in
		for (String p : new String[] { pj, pj2 }) {
			exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", p);
			exec("insert into pj_baseinfo(projectid,projectname,projectcode,delflag,type,timesheetmode,effortmode,isopitem,planstartdate,planenddate,currentstatus)"
					+ " values(?,?,?,0,0,2,0,0,date'2026-12-01',date'2026-12-31',?)", p, "工时" + p, "P" + p, p);
			exec("insert into pj_assignment(projectid,userid) values(?,1)", p);
		}

		String a = "联调" + stamp, b = "部署" + stamp;
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"projectID", pj, "taskName", a + ";;;" + b, "taskID", "", "workItemID", "").trim());
		// the same unplanned task twice in one week is refused
		assertEquals("[" + a + "]", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"projectID", pj, "taskName", a, "taskID", "", "workItemID", "").trim());
		// a name differing only in letter case is another task
		for (String c : new String[] { "Review" + stamp, "REVIEW" + stamp })
			assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
					"projectID", pj, "taskName", c, "taskID", "", "workItemID", "").trim());
		// the same name in another project of mine that week is that project's own task
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"projectID", pj2, "taskName", a, "taskID", "", "workItemID", "").trim());
		assertEquals("1", queryOne("select count(*) from tk_baseinfo where projectid=? and taskname=?", pj2, a));
		String ta = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", pj, a);
		String tb = queryOne("select taskid from tk_baseinfo where projectid=? and taskname=?", pj, b);
		assertEquals("1", queryOne("select count(*) from tk_baseinfo where projectid=? and taskname=?", pj, a));
		assertEquals("1", queryOne("select userid from tk_assignment where taskid=?", ta));

		// a planned task of the next week is offered to add, with its resources
		exec("insert into tk_baseinfo(taskid,projectid,taskname,wbscode,delflag,planstartdate,planenddate) values(?,?,?,'1',0,date'2026-12-22',date'2026-12-23')", pj, pj, "计划" + stamp);
		exec("insert into tk_assignment(taskid,projectid,userid) values(?,?,1)", pj, pj);
		String add = post("/timesheet/getAddTimeSheetDataAction.do", "startDate", "2026-12-21", "endDate", "2026-12-27", "startDateNow", "2026-12-14",
				"endDateNow", "2026-12-20", "projectID", pj, "type", "1");
		assertTrue(add, add.contains("{'name':'计划" + stamp + "','taskid':'" + pj + "','resources':'系统管理员'"));
		// taken out of the plan (its assignment kept), it is no longer listed in that week
		exec("update tk_baseinfo set delflag=1 where taskid=?", pj);
		assertFalse(get("/timesheet/getTimeSheetDataAction.do?startDate=2026-12-21&endDate=2026-12-27").contains("'taskID':'" + pj + "'"));
		exec("delete from tk_assignment where taskid=?", pj);
		exec("delete from tk_baseinfo where taskid=?", pj);

		String grid = get("/timesheet/getTimeSheetDataAction.do?startDate=2026-12-14&endDate=2026-12-20");
		assertTrue(grid, grid.contains("'taskID':'" + ta + "'") && grid.contains("'taskID':'" + tb + "'"));

		String rowA = "8{split}0,4{split}1,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + ta;
		String rowB = "0{split}0,4{split}0,6{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + tb;
		String tr = queryOne("select min(taskid) from tk_baseinfo where projectid=? and upper(taskname)=?", pj, "REVIEW" + stamp);
		String rowR = "0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + tr;
		assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"type", "1", "para", rowA + "<p>" + rowB + "<p>" + rowR).trim());
		// a row of no hours is kept but not submitted
		assertEquals("0", queryOne("select submitstate from wk_timesheet where taskid=?", tr));
		String sa = queryOne("select timesheetid from wk_timesheet where taskid=? and userid=1 and submitstate=1", ta);
		String sb = queryOne("select timesheetid from wk_timesheet where taskid=? and userid=1 and submitstate=1", tb);
		assertEquals("13", queryOne("select sum(manhour)+sum(manovertime) from wk_timesheetdetail where timesheetid=?", sa));
		assertEquals("10", queryOne("select sum(manhour) from wk_timesheetdetail where timesheetid=?", sb));
		// the grid's hours without an activity type count as such in the activity-type report
		assertTrue(get("/report/stdreport/workTimeUnsteadyAction.do?method=project&resourcename=&timesheetexamine=&dumpExcel=0&projectid=" + pj).contains("num:'23'"));

		String list = post("/timesheet/getApproveTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"timeSheetFlag", "project", "projectID", pj, "role", "1", "projectname", "", "username", "");
		assertTrue(list, list.contains("'timeSheetID':'" + sa + "'") && list.contains("{n: 4, o:1}"));
		assertEquals("{success:true}", post("/timesheet/approveTimeSheetAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"para", sa, "type", "0", "role", "1").trim());
		assertEquals("{success:true}", post("/timesheet/approveTimeSheetAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"para", sb, "type", "1", "role", "1").trim());
		assertEquals("1", queryOne("select approvalstate from wk_timesheet where timesheetid=?", sa));
		assertEquals("1", queryOne("select pjmgrapprovalperson from wk_timesheetapproval where timesheetid=?", sa));
		assertEquals("2", queryOne("select approvalstate from wk_timesheet where timesheetid=?", sb));
		// an empty entry in the list of timesheets is skipped, the others are still approved
		assertEquals("{success:true}", post("/timesheet/approveTimeSheetAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"para", "," + sb, "type", "0", "role", "1").trim());
		assertEquals("1", queryOne("select approvalstate from wk_timesheet where timesheetid=?", sb));

		post("/timesheet/removeTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20", "timeSheetID", sb);
		assertNull(queryOne("select timesheetid from wk_timesheet where timesheetid=?", sb));
		assertEquals("0", queryOne("select count(*) from wk_timesheetdetail where timesheetid=?", sb));
		// deleted from the week, the unplanned task leaves the grid
		assertEquals("true", post("/timesheet/delTimeSheetDataAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "timeSheetID", "", "projectID", pj, "taskID", tb,
				"timeSheetType", "3").trim());
		assertFalse(get("/timesheet/getTimeSheetDataAction.do?startDate=2026-12-14&endDate=2026-12-20").contains("'taskID':'" + tb + "'"));
	}
	/** A task whose name holds an apostrophe is listed in the week's grid with the apostrophe escaped in its quoted name. */
	public void testTaskNameWithApostropheInGrid() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(960000000L + stamp), name = "O'Brien" + stamp;
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", pj);
		exec("insert into pj_baseinfo(projectid,projectname,projectcode,delflag,type,timesheetmode,effortmode,isopitem,planstartdate,planenddate,currentstatus)"
				+ " values(?,?,?,0,0,2,0,0,date'2027-01-01',date'2027-01-31',?)", pj, "撇号" + pj, "P" + pj, pj);
		exec("insert into pj_assignment(projectid,userid) values(?,1)", pj);
		try {
			assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2027-01-18", "endDate", "2027-01-24",
					"projectID", pj, "taskName", name, "taskID", "", "workItemID", "").trim());
			String grid = get("/timesheet/getTimeSheetDataAction.do?startDate=2027-01-18&endDate=2027-01-24");
			assertTrue(grid, grid.contains("{'name':'O\\'Brien" + stamp + "'"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}
	/** A public activity's approval list names the submitters of the approver's departments. */
	public void testPublicActivityApprovalList() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(910000000L + stamp);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,2)", pj, "公共" + stamp);
		try {
			assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-28", "endDate", "2027-01-03",
					"projectID", pj, "taskName", "值班" + stamp, "taskID", "", "workItemID", "").trim());
			String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
			assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-12-28", "endDate", "2027-01-03",
					"type", "1", "para", "0{split}0,0{split}0,0{split}0,6{split}2,0{split}0,0{split}0,0{split}0," + pj + ",," + task).trim());
			String list = post("/timesheet/getApproveTimeSheetDataAction.do", "startDate", "2026-12-28", "endDate", "2027-01-03",
					"timeSheetFlag", "project", "projectID", pj, "role", "1", "projectname", "", "username", "");
			assertTrue(list, list.contains("'taskID':'" + task + "'") && list.contains("'thu':'{n: 6, o:2}'"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}
	/** A refused week sent again is pending again, its days as well as the week. */
	public void testRefusedWeekSentAgainIsPending() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(920000000L + stamp);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj, "重报" + stamp);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2027-01-11", "endDate", "2027-01-17",
				"projectID", pj, "taskName", "重报" + stamp, "taskID", "", "workItemID", "").trim());
		String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
		String row = "3{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",";
		assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-01-11", "endDate", "2027-01-17",
				"type", "1", "para", row + "," + task).trim());
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=? and userid=1", task);
		assertEquals("{success:true}", post("/timesheet/approveTimeSheetAction.do", "startDate", "2027-01-11", "endDate", "2027-01-17",
				"para", ts, "type", "1", "role", "1").trim());
		assertEquals("2", queryOne("select max(approvalstate) from wk_timesheetdetail where timesheetid=?", ts));
		assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-01-11", "endDate", "2027-01-17",
				"type", "1", "para", row.replace("3{", "5{") + ts + "," + task).trim());
		assertEquals("0", queryOne("select approvalstate from wk_timesheet where timesheetid=?", ts));
		assertEquals("0", queryOne("select max(approvalstate) from wk_timesheetdetail where timesheetid=?", ts));
	}
	/** New hours sent for an approved week do not go into its approved days. */
	public void testApprovedWeekKeepsItsApprovedHours() throws Exception {
		login();
		String name = "审完" + System.currentTimeMillis() % 100000000L;
		assertEquals("{success:true}", post("/system/othermanage/insertPjAction.do", "isAjax", "true", "projectname", name).trim());
		String pj = queryOne("select projectid from pj_baseinfo where projectname=?", name);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2027-03-01", "endDate", "2027-03-07",
				"projectID", pj, "taskName", name, "taskID", "", "workItemID", "").trim());
		String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
		String row = "8{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",";
		post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-03-01", "endDate", "2027-03-07", "type", "1", "para", row + "," + task);
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=?", task);
		post("/timesheet/approveTimeSheetAction.do", "startDate", "2027-03-01", "endDate", "2027-03-07", "para", ts, "type", "0", "role", "2");
		assertEquals("1", queryOne("select approvalstate from wk_timesheet where timesheetid=?", ts));
		assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-03-01", "endDate", "2027-03-07",
				"type", "1", "para", row.replace(",0{", ",9{") + ts + "," + task).trim());
		assertEquals("8", queryOne("select sum(manhour) from wk_timesheetdetail where timesheetid=? and approvalstate=1", ts));
	}

	/** With actual work taken from timesheets (jhsjly 1), refusing an approved row takes its hours out of the task's actual work. */
	public void testRefusedRowLeavesTheTasksActualWork() throws Exception {
		login();
		String pj = plannedWeek(930000000L, "R");
		String[] week = { "startDate", "2027-03-08", "endDate", "2027-03-14" };
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=?", pj), jhsjly = queryOne("select jhsjly from cfg_system");
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", "1");
		try {
			post("/timesheet/approveTimeSheetAction.do", week[0], week[1], week[2], week[3], "para", ts, "type", "0", "role", "1");
			assertEquals("420", queryOne("select actualworkload from tk_baseinfo where taskid=?", pj));
			post("/timesheet/approveTimeSheetAction.do", week[0], week[1], week[2], week[3], "para", ts, "type", "1", "role", "1");
			assertEquals("0", queryOne("select actualworkload from tk_baseinfo where taskid=?", pj));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", jhsjly);
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}

	/** The project's manager (role 项目经理, principal), made so on the project's access page, may approve its timesheets; a member may not. */
	public void testProjectManagerMayApprove() throws Exception {
		login();
		String pj = String.valueOf(940000000L + System.currentTimeMillis() % 100000000L);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj, "审批权" + pj);
		try {
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pj, "typeID", "1", "userstr", "3", "idstr", "1");
			assertEquals("true", get("/timesheet/getApproveAccessAction.do?projectID=" + pj).trim());
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", pj, "typeID", "1", "userstr", "2", "idstr", "1");
			assertEquals("false", get("/timesheet/getApproveAccessAction.do?projectID=" + pj).trim());
		} finally {
			exec("delete from pj_projectaccess where projectid=?", pj);
			exec("delete from pj_baseinfo where projectid=?", pj);
		}
	}

	/** Two submitters of one name keep their own rows in a department manager's approval list. */
	public void testDeptMgrListKeepsNamesakesApart() throws Exception {
		login();
		String name = "同名" + System.currentTimeMillis() % 100000000L;
		String[] pj = new String[2], task = new String[2];
		for (int i = 0; i < 2; i++) {
			post("/system/othermanage/insertPjAction.do", "projectname", name + i, "remark", "r");
			pj[i] = queryOne("select projectid from pj_baseinfo where projectname=? and isopitem=2", name + i);
			post("/system/othermanage/insertTkAction.do", "taskname", name + i, "description", "d", "projectid", pj[i]);
			task[i] = queryOne("select taskid from tk_baseinfo where projectid=?", pj[i]);
		}
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,ismandatory,principal,sequencekey,delflag) values(9811,'工时审批',1,0,0,0,0,'9811',0)");
		exec("insert into org_roleaccess(roleid,componentid,accesslevel) values(9811,50105,2)");
		exec("insert into dpt_departmentaccess(departmentid,roleid,userid,accesstype) values(1,9811,9813,1)");
		for (int u = 9811; u <= 9813; u++) {
			exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
					+ " values(?,?,?,?,?,1,0,0,0,0,sysdate)", u, name, "tsn" + u, com.galnevia.business.utils.Base64Encode.encode("tsn" + u), "TSN" + u);
			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "tsn" + u, "password", "tsn" + u).trim());
			for (int i = 0; u < 9813 && i < 2; i++)
				assertEquals("{success:true}", post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-02-01", "endDate", "2027-02-07",
						"type", "1", "para", "2{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj[i] + ",," + task[i]).trim());
		}
		String list = post("/timesheet/getApproveTimeSheetDataAction.do", "startDate", "2027-02-01", "endDate", "2027-02-07",
				"timeSheetFlag", "", "projectID", "", "role", "2", "projectname", "", "username", name);
		assertEquals(list, 2, list.split("\"timeSheetType\":6").length - 1);
	}

	/** A user with no project, where no other work is set up, gets an empty grid. */
	public void testEmptyWeekGrid() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " select 9466,'空工时','ts_none','dHNfbm9uZQ==','TS_NONE',1,0,0,0,0,sysdate from dual where not exists(select 1 from org_userinfo where userid=9466)");
		assertEquals("success", post("/loginAction.do", "loginName", "ts_none", "password", "ts_none").trim());
		// other work items are listed for everybody: hide those that other tests made
		exec("update pj_baseinfo set isopitem=-2 where isopitem=2");
		try {
			assertEquals("{totalProperty:1,successProperty:true,root:[]}", get("/timesheet/getTimeSheetDataAction.do?startDate=2026-12-14&endDate=2026-12-20").trim());
		} finally {
			exec("update pj_baseinfo set isopitem=2 where isopitem=-2");
		}
	}

	/**
	 * A task the plan puts on the week's last day from 08:00 (the planner keeps the time of day) is in that week's grid,
	 * as a task starting on any other day of the week is; the week's end was that day at 00:00, so it was in no week's grid.
	 */
	public void testTaskStartingOnTheWeeksLastDayIsInItsWeek() throws Exception {
		login();
		String pj = "95470", s = "2031-03-09T08:00:00", f = "2031-03-09T17:00:00", l = "<PredecessorLinks/>";
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", pj);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,parentprojectid,sequencekey,type,delflag,effortmode,pptype,isopitem,currentstatus)"
				+ " values(?,'TS95470','TS95470',0,'95470',1,0,0,1,0,?)", pj, pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", pj, pj);
		try {
			String r = post("/task/vPWBSFuncAction.do", "projectID", pj, "action", "setTaskInfo", "xml", planHead(f) + planTask(0, "TS95470", s, f, l)
					+ planTask(1, "周日值守", s, f, l) + "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>"
					+ "<Assignment><UID>1</UID><ResourceUID>1</ResourceUID><TaskUID>1</TaskUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/>"
					+ "<Start>" + s + "</Start><Finish>" + f + "</Finish></Assignment></Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			String grid = get("/timesheet/getTimeSheetDataAction.do?startDate=2031-03-03&endDate=2031-03-09");
			assertTrue(grid, grid.contains("{'name':'周日值守'"));
		} finally {
			for (String t : "tk_assignment tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", pj);
			exec("delete from workprocess_stat where statid=?", pj);
		}
	}

	/**
	 * The add-task list of a week searched (2031-03-10..16) offers the planner's task of its last day from 08:00, and not the task
	 * from the current week's last day (2031-03-09, 08:00), which that week's grid already holds.
	 */
	public void testAddListTakesTasksOfTheWeeksLastDay() throws Exception {
		login();
		String pj = "95481", l = "<PredecessorLinks/>", a = "<Assignment><ResourceUID>1</ResourceUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/>";
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", pj);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,parentprojectid,sequencekey,type,delflag,effortmode,pptype,isopitem,currentstatus)"
				+ " values(?,'TS95481','TS95481',0,'95481',1,0,0,1,0,?)", pj, pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", pj, pj);
		try {
			String r = post("/task/vPWBSFuncAction.do", "projectID", pj, "action", "setTaskInfo", "xml", planHead("2031-03-16T17:00:00")
					+ planTask(0, "TS95481", "2031-03-09T08:00:00", "2031-03-16T17:00:00", l) + planTask(1, "下周日值守", "2031-03-16T08:00:00", "2031-03-16T17:00:00", l)
					+ planTask(2, "本周日上线", "2031-03-09T08:00:00", "2031-03-11T17:00:00", l) + "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources>"
					+ "<Assignments>" + a + "<UID>1</UID><TaskUID>1</TaskUID><Start>2031-03-16T08:00:00</Start><Finish>2031-03-16T17:00:00</Finish></Assignment>"
					+ a + "<UID>2</UID><TaskUID>2</TaskUID><Start>2031-03-09T08:00:00</Start><Finish>2031-03-11T17:00:00</Finish></Assignment></Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			String add = post("/timesheet/getAddTimeSheetDataAction.do", "startDate", "2031-03-10", "endDate", "2031-03-16", "startDateNow", "2031-03-03",
					"endDateNow", "2031-03-09", "projectID", pj, "type", "1");
			assertTrue(add, add.contains("{'name':'下周日值守'") && !add.contains("本周日上线"));
		} finally {
			for (String t : "tk_assignment tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", pj);
			exec("delete from workprocess_stat where statid=?", pj);
		}
	}

	/** A planned task of a new project (both of one id), assigned to the administrator, with 5 and 2 hours submitted on the week of 2027-03-08. */
	public static String plannedWeek(long base, String code) throws Exception {
		String pj = String.valueOf(base + System.currentTimeMillis() % 100000000L);
		addProject(Integer.parseInt(pj), "拒审" + pj, code + pj);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,planenddate,planduration,planworkload,"
				+ "forecaststartdate,forecastenddate,forecastduration,forecastworkload,taskstatus,delflag,timesheetflag) values(?,?,0,1,'1','0001','拒审',0,0,"
				+ "date'2027-03-08',timestamp'2027-03-12 23:59:59',2400,2400,date'2027-03-08',timestamp'2027-03-12 23:59:59',2400,2400,0,0,0)", pj, pj);
		exec("insert into tk_assignment(taskid,projectid,userid) values(?,?,1)", pj, pj);
		post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2027-03-08", "endDate", "2027-03-14", "type", "1",
				"para", "5{split}0,2{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + pj);
		return pj;
	}
}
