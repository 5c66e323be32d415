package com.galnevia.web.action.mywork;

/**
 * Timesheet approval on the older screens: submitted weeks of two tasks, one approved, one
 * refused.
 */
public class ApprovalTimeSheetActionTest extends MyWorkTestCase {

	public void testApproveAndRefuse() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(200000000L + stamp);
		String[] tasks = { String.valueOf(100000000L + stamp * 2), String.valueOf(100000001L + stamp * 2) };
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj, "审批" + stamp);
		for (String task : tasks) {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,?,0,date'2026-12-01',date'2026-12-31')",
					task, pj, "任务" + task);
			exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", task, task, pj);
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", TimeSheetActionTest.week(task, pj, "1", "-1", "4")).trim());
		}

		String page = get("/mywork/initApprovalTimeSheetAction.do?mode=0&startDate=2026-12-14&endDate=2026-12-20");
		assertTrue(page, page.contains("<td id=\"cd801103\">4</td>"));

		assertEquals("success", get("/mywork/approvalTimeSheetAction.do?startDate=2026-12-14&endDate=2026-12-20&verified=1&amode=0&remark=ok&vals="
				+ tasks[0] + "_" + pj + "_0_1").trim());
		assertEquals("success", get("/mywork/approvalTimeSheetAction.do?startDate=2026-12-14&endDate=2026-12-20&verified=0&amode=0&remark=no&vals="
				+ tasks[1] + "_" + pj + "_0_1").trim());
		assertEquals("1", queryOne("select approvalstate from wk_timesheet where taskid=? and userid=1", tasks[0]));
		assertEquals("2", queryOne("select approvalstate from wk_timesheet where taskid=? and userid=1", tasks[1]));
		assertEquals("1", queryOne("select min(d.approvalstate) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid"
				+ " where t.taskid=? and d.manhour>0", tasks[0]));
		// the refused days go back to their submitter (submit state 2)
		assertEquals("2", queryOne("select min(d.submitstate) from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid"
				+ " where t.taskid=? and d.manhour>0", tasks[1]));
	}

	/** The approval screen opened without a mode shows the project-based view. */
	public void testApprovalScreenWithoutMode() throws Exception {
		login();
		String page = get("/mywork/initApprovalTimeSheetAction.do?startDate=2026-12-14&endDate=2026-12-20");
		assertTrue(page, page.contains("<td id=\"cd801103\">"));
	}

	/** The approver's home panel counts the submitted weeks of a public project. */
	public void testPendingWeeksOfPublicProject() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(300000000L + stamp), task = String.valueOf(400000000L + stamp);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,2)", pj, "公共" + stamp);
		try {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,?,0)", task, pj, "任务" + task);
			exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", task, task, pj);
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", TimeSheetActionTest.week(task, pj, "1", "-1", "4")).trim());
			String page = get("/mywork/getTimeSheetListAction.do");
			assertTrue(page, page.contains("<th>timeSheetCount2</th><td>1</td>"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}
	/** The department head's list of public-activity weeks (amode 3) names the submitters of his departments. */
	public void testPublicActivityWeeksOfTheDepartmentsUsers() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(310000000L + stamp), task = String.valueOf(410000000L + stamp);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,tracktype,timesheetmode) values(?,?,0,0,2,0,2)", pj, "值班" + stamp);
		try {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,?,0)", task, pj, "值班" + task);
			exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", task, task, pj);
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", TimeSheetActionTest.week(task, pj, "1", "-1", "4")).trim());
			String page = get("/mywork/initApprovalTimeSheetAction.do?mode=0&amode=3&startDate=2026-12-14&endDate=2026-12-20");
			assertTrue(page, page.contains("<th>1</th><td><table border=\"1\"><tr><th>dayWorkHour</th>")
					&& page.contains("<th>projectArray</th><td>[com.galnevia.process.mywork.vo.MyProjectTimesheetVO@"));
		} finally {
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}
	/**
	 * Refusing the rows of two users at once, where both worked on one task: each row's task keeps
	 * its own project, so the refusal notice (102) of the admin's task in the second project is
	 * keyed to that project, not to the first; each refused user of the shared task is told (alerts are told
	 * apart by their person as well as by their record).
	 */
	public void testRefusalNoticeOfTwoUsersRowsNamesEachTasksProject() throws Exception {
		login();
		secondUser();
		long stamp = System.currentTimeMillis() % 100000000L;
		String[] pj = { String.valueOf(220000000L + stamp), String.valueOf(230000000L + stamp) };
		String[] tasks = { String.valueOf(120000000L + stamp * 2), String.valueOf(120000001L + stamp * 2) };
		post("/system/msgConfig/addMsgConfigAction.do", "title", "102", "msgScheduleID", "0", "content", "{{报工归集对象}}", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			for (int i = 0; i < 2; i++) {
				exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj[i], "拒绝" + i + stamp);
				exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,?,0,date'2026-12-01',date'2026-12-31')",
						tasks[i], pj[i], "任务" + tasks[i]);
				exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", tasks[i], tasks[i], pj[i]);
				assertEquals("{success: true}", post("/mywork/timeSheetAction.do", TimeSheetActionTest.week(tasks[i], pj[i], "1", "-1", "4")).trim());
			}
			String[] zhang = TimeSheetActionTest.week(tasks[0], pj[0], "1", "-1", "4");
			for (int k = 0; k < zhang.length; k += 2) if (zhang[k].equals("userId")) zhang[k + 1] = "2";
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", zhang).trim());

			assertEquals("success", get("/mywork/approvalTimeSheetAction.do?startDate=2026-12-14&endDate=2026-12-20&verified=0&amode=0&remark=no&vals="
					+ tasks[0] + "_" + pj[0] + "_0_1;" + tasks[0] + "_" + pj[0] + "_0_2;" + tasks[1] + "_" + pj[1] + "_0_1").trim());
			assertEquals(pj[1], queryOne("select projectid from pj_alert where trigertype=102 and relatedid=?", tasks[1]));
			assertEquals("1,2", queryOne("select group_concat(relateperson order by relateperson) from pj_alert where trigertype=102 and relatedid=?", tasks[0]));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=102)");
			exec("delete from pj_alert where trigertype=102");
			exec("delete from cfg_msgschedule where title='102'");
		}
	}
	/** With actual work taken from timesheets, refusing an approved week takes its 7 hours off the task again. */
	public void testRefusingAnApprovedWeekLeavesTheTasksActualWork() throws Exception {
		login();
		String pj = com.galnevia.web.action.timesheet.TimeSheetDataActionTest.plannedWeek(940000000L, "M");
		String jhsjly = queryOne("select jhsjly from cfg_system"), url = "/mywork/approvalTimeSheetAction.do?startDate=2027-03-08&endDate=2027-03-14&amode=0&vals="
				+ pj + "_" + pj + "_0_1&verified=";
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", "1");
		try {
			assertEquals("success", get(url + "1").trim());
			assertEquals("420", queryOne("select actualworkload from tk_baseinfo where taskid=?", pj));
			assertEquals("success", get(url + "0").trim());
			assertEquals("0", queryOne("select actualworkload from tk_baseinfo where taskid=?", pj));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("jhsjly", jhsjly);
			exec("update pj_baseinfo set delflag=1 where projectid=?", pj);
		}
	}

	/** A refused day approved again on the new approval grid: its week is no longer refused (submitted and approved like its days). */
	public void testDayApprovedAfterRefusalClearsTheWeeksRefusal() throws Exception {
		login();
		String ts = String.valueOf(950000000L + System.currentTimeMillis() % 1000000L);
		exec("insert into wk_timesheet(timesheetid,projectid,taskid,userid,timestartdate,timeenddate,submitstate,approvalstate) values(?,0,0,1,date'2026-12-14',date'2026-12-20',2,2)", ts);
		try {
			for (int d = 1; d <= 7; d++)
				exec("insert into wk_timesheetdetail(timesheetid,timesheetdetailid,manhour,submitstate,approvalstate) values(?,?,8,?,?)", ts, d, d == 4 ? 2 : 1, d == 4 ? 2 : 1);
			assertEquals("成功_null", post("/mywork/newTimeSheetAction.do", "action", "updatetimesheetdetail", "id", "0_0_0_0_0_" + ts + "_3", "status", "1", "remark", "").trim());
			assertEquals("1/1", queryOne("select approvalstate||'/'||submitstate from wk_timesheet where timesheetid=?", ts));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid=?", ts);
			exec("delete from wk_timesheet where timesheetid=?", ts);
		}
	}

	/**
	 * Weekly cycle: the approval screen and the approval reach the latest day a user may report
	 * (801101 days after today, 1 in our seed), as the timesheet screens do: a week starting today,
	 * reported today and tomorrow, is approved on both days.
	 */
	public void testWeeklyApprovalReachesTheLatestReportableDay() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(260000000L + stamp), task = String.valueOf(160000000L + stamp), cycle = queryOne("select timesheetcycle from cfg_system");
		String weekStart = queryOne("select startdayofweek from cfg_system");
		java.util.Calendar today = java.util.Calendar.getInstance();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String start = f.format(today.getTime()), firstDay = String.valueOf(today.get(java.util.Calendar.DAY_OF_WEEK) - 1);
		today.add(java.util.Calendar.DATE, 6);
		String end = f.format(today.getTime());
		String[] week = TimeSheetActionTest.week(task, pj, "1", "-1", "4");
		for (int k = 0; k < week.length; k += 2) {
			if (week[k].equals("startDate")) week[k + 1] = start;
			if (week[k].equals("endDate")) week[k + 1] = end;
		}
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj, "周审" + stamp);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,?,?,0)", task, pj, "任务" + task);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", task, task, pj);
		exec("update cfg_system set startdayofweek=?", firstDay);
		com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("timesheetcycle", "1");
		try {
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", week).trim());
			String page = get("/mywork/initApprovalTimeSheetAction.do?mode=0&startDate=" + start + "&endDate=" + end);
			assertTrue(page, page.contains("<td id=\"cd801101\">1</td>"));
			assertEquals("success", get("/mywork/approvalTimeSheetAction.do?startDate=" + start + "&endDate=" + end
					+ "&verified=1&amode=0&remark=ok&vals=" + task + "_" + pj + "_0_1").trim());
			assertEquals("1:1", queryOne("select group_concat(d.approvalstate order by d.timesheetdetailid separator ':') from wk_timesheetdetail d"
					+ " join wk_timesheet t on t.timesheetid=d.timesheetid where t.taskid=? and d.manhour>0", task));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("timesheetcycle", cycle);
			exec("update cfg_system set startdayofweek=?", weekStart);
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where taskid=?)", task);
			exec("delete from wk_timesheet where taskid=?", task);
			exec("delete from tk_assignment where taskid=?", task);
			exec("delete from tk_baseinfo where taskid=?", task);
			exec("delete from pj_baseinfo where projectid=?", pj);
		}
	}
}
