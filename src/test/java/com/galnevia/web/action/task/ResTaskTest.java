package com.galnevia.web.action.task;

/**
 * Requests between a task's person in charge and the project: a request is raised with its
 * resources and message, listed, read, answered with a further message and moved on in its flow.
 */
public class ResTaskTest extends TaskWebTestCase {

	public void testRaiseListAnswerAndMoveARequest() throws Exception {
		login();
		int p = newProject("ResProject", "2027-01-04", "2027-01-29");
		String name = "Request" + p;
		// The request, its resource and its message are written, then its characteristics replace the old ones
		// ("delete obj_charac where ..." without FROM, which the translator completes).
		String page = post("/task/insertResTaskInfoAction.do", "projectID", String.valueOf(p), "taskID", "0", "taskName", name,
				"planstartdate", "2027-01-05", "planenddate", "2027-01-07", "workload", "8", "projectName", "ResProject",
				"parentTaskID", "0", "sendEmail", "0", "message", "please review", "incharge", "1", "userID", "1", "percent", "100",
				"charac_S_93150", "urgent");
		assertTrue(page, page.contains("<title>success</title>"));
		String id = queryOne("select reqid from tk_req where projectid = ? and name = ?", p, name);
		assertNotNull(id);
		assertEquals("urgent", queryOne("select stringvalue from obj_charac where modulename = 'TK' and objectid = ? and characid = 93150", id));
		assertEquals("4", queryOne("select status from tk_req where reqid = ?", id));
		assertEquals("1", queryOne("select incharge from tk_req_assign where reqid = ? and userid = 1", id));

		page = get("/task/getResTaskListAction.do");
		assertTrue(page, page.contains(name));
		page = get("/task/getResTaskInfoAction.do?taskID=" + id + "&type=0");
		assertTrue(page, page.contains("please review"));

		page = post("/task/updateResMessageAction.do", "taskID", id, "projectID", String.valueOf(p), "sendEmail", "0",
				"sendSMS", "0", "message", "looks fine", "objecttype", "95");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2", queryOne("select count(*) from cross_msg where objtypeid = 95 and instanceid = ?", id));
		// the answer form shows the request's messages, oldest first
		page = get("/task/getResTaskMessageAction.do?taskID=" + id + "&projectID=" + p + "&objecttype=95&type=0");
		assertTrue(page, page.indexOf("please review") > 0 && page.indexOf("please review") < page.indexOf("looks fine"));

		// a project whose plan is checked out takes no task from a request
		exec("update pj_baseinfo set checkoutflag = 1 where projectid = ?", p);
		page = post("/task/updateResFlowAction.do", "taskID", id, "flow", "1", "sendEmail", "0", "message", "accepted");
		assertTrue(page, page.contains("该项目的任务计划已被下载"));
		assertEquals("4", queryOne("select status from tk_req where reqid = ?", id));
		exec("update pj_baseinfo set checkoutflag = 0 where projectid = ?", p);
		post("/task/updateResFlowAction.do", "taskID", id, "flow", "1", "sendEmail", "0", "message", "accepted");
		assertEquals("1", queryOne("select status from tk_req where reqid = ?", id));
	}

	public void testProgressPageOfATaskNotYetReported() throws Exception {
		login();
		int p = newProject("ProgressProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Unreported", "2027-01-05", "2027-01-07");
		try {
			// a project saved by the project screens carries its tracking type
			exec("update pj_baseinfo set tracktype = 0 where projectid = ?", p);
			String page = get("/task/getResTaskDateAction.do?taskID=" + t + "&projectID=" + p);
			assertTrue(page, page.contains("<th>planenddate</th><td>2027-01-07</td>"));
		} finally {
			exec("delete from tk_baseinfo where taskid = ?", t);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/** The summary page of a task written by the code (here an unplanned task added from the timesheet), which leaves its UCM link state to the schema. */
	public void testSummaryOfAnUnplannedTask() throws Exception {
		login();
		int p = newProject("SummaryProject", "2026-12-01", "2026-12-31");
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", p);
		exec("update pj_baseinfo set type=0, timesheetmode=2, effortmode=0, isopitem=0, currentstatus=? where projectid=?", p, p);
		exec("insert into pj_assignment(projectid,userid) values(?,1)", p);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-12-14", "endDate", "2026-12-20",
				"projectID", String.valueOf(p), "taskName", "Unplanned" + p, "taskID", "", "workItemID", "").trim());
		String t = queryOne("select taskid from tk_baseinfo where projectid=?", p);
		String page = get("/task/getResTaskSummaryAction.do?taskID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("<title>success</title>"));
	}

	/**
	 * The summary page of the task that accepting a request writes (ResqTaskDAO.insertTask names no task type),
	 * and its task pane, which shows the 8 days requested though the task has no creation date.
	 */
	public void testSummaryOfATaskFromAnAcceptedRequest() throws Exception {
		login();
		int p = newProject("AcceptProject", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set effortmode=0 where projectid=?", p);
		post("/task/insertResTaskInfoAction.do", "projectID", String.valueOf(p), "taskID", "0", "taskName", "Accept" + p,
				"planstartdate", "2027-01-05", "planenddate", "2027-01-07", "workload", "8", "projectName", "AcceptProject",
				"parentTaskID", "0", "sendEmail", "0", "message", "m", "incharge", "1", "userID", "1", "percent", "100");
		String id = queryOne("select reqid from tk_req where projectid = ?", p);
		post("/task/updateResFlowAction.do", "taskID", id, "flow", "1", "sendEmail", "0", "message", "ok");
		String t = queryOne("select taskid from tk_baseinfo where projectid=?", p);
		String page = get("/task/getResTaskSummaryAction.do?taskID=" + t + "&projectID=" + p);
		assertTrue(page, page.contains("<title>success</title>"));
		page = get("/task/taskPlanPropertyAction.do?objectID=31&projectID=" + p + "&taskID=" + t);
		assertTrue(page, page.contains("<th>PLANDURATION</th><td>8</td>"));
	}

	/**
	 * A progress report with an actual start replans the task over the project's work calendar: two
	 * weekday holidays and a working Saturday saved on the calendar screen make 2027-01-04 to
	 * 2027-01-15 nine working days (4320 minutes). The reported 10% is the task's percent done.
	 */
	public void testProgressReportCountsTheProjectCalendar() throws Exception {
		login();
		int p = newProject("CalendarProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Calendared", "2027-01-04", "2027-01-15");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try {
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(p), "codetype", "UTF-8",
					"citems", "[{\"dateL\":" + f.parse("2027-01-06").getTime() + ",\"isWorkday\":false},{\"dateL\":"
							+ f.parse("2027-01-07").getTime() + ",\"isWorkday\":false},{\"dateL\":" + f.parse("2027-01-09").getTime()
							+ ",\"isWorkday\":true}]");
			post("/task/updateRespTaskDateAction.do", "taskID", String.valueOf(t), "projectID", String.valueOf(p), "percent", "10",
					"planenddate", "2027-01-15", "actualstartdate", "2027-01-04", "actualenddate", "", "message", "");
			assertEquals("4320", queryOne("select planduration from tk_baseinfo where taskid = ?", t));
			assertEquals("0.1", queryOne("select completepercent from tk_baseinfo where taskid = ?", t));
		} finally {
			exec("delete from wbs_calendar where projectid = ?", p);
			exec("delete from tk_upthis where taskid = ?", t);
			exec("delete from tk_baseinfo where taskid = ?", t);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/** A progress report replans the task at the system's hours per day: five working days of 6 hours show as 5 days. */
	public void testProgressReportCountsTheSystemHoursPerDay() throws Exception {
		login();
		int p = newProject("SixHourProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "SixHour", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set createdate = sysdate where taskid = ?", t);
		String set = "/system/commonset/saveCommonsetAction.do";
		post(set, "hoursofday", "6", "hourofweek", "30", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		try {
			post("/task/updateRespTaskDateAction.do", "taskID", String.valueOf(t), "projectID", String.valueOf(p), "percent", "10",
					"planenddate", "2027-01-08", "actualstartdate", "2027-01-04", "actualenddate", "", "message", "");
			String page = get("/task/taskPlanPropertyAction.do?objectID=31&projectID=" + p + "&taskID=" + t);
			assertTrue(page, page.contains("<th>PLANDURATION</th><td>5</td>"));
		} finally {
			post(set, "hoursofday", "8", "hourofweek", "40", "dayofmonth", "21", "resfeerate", "1.5", "startdayofweek", "1");
		}
	}

	/**
	 * The summary page's shift against the baseline end for a task that finished early counts the working
	 * days from the actual end to the baseline end: Monday 2027-01-11 against Wednesday 01-13 is 2 days
	 * ahead (it read 延迟3天).
	 */
	public void testSummaryCountsTheDaysAheadOfTheBaseline() throws Exception {
		login();
		int p = newProject("AheadProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Ahead", "2027-01-04", "2027-01-11");
		try {
			exec("update pj_baseinfo set effortmode=0 where projectid=?", p);
			exec("update tk_baseinfo set baseenddate=to_date('2027-01-13','yyyy-MM-dd'), actualenddate=to_date('2027-01-11','yyyy-MM-dd') where taskid=?", t);
			String page = get("/task/getResTaskSummaryAction.do?taskID=" + t + "&projectID=" + p);
			assertTrue(page, page.contains("<th>fordays</th><td>提前2天</td>"));
		} finally {
			exec("delete from tk_baseinfo where taskid = ?", t);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/**
	 * A request under a task that has no subtask yet, accepted: the new task is the first child, with its
	 * parent's sequence key plus 0001 and WBS code plus .1 (the look-up of the largest sibling found none
	 * and the acceptance failed on its missing code). The project's request history lists the request with its days and
	 * parent task (both listed 0).
	 */
	public void testAcceptedRequestBecomesTheFirstChild() throws Exception {
		login();
		int p = newProject("ChildProject", "2027-01-04", "2027-01-29");
		int parent = newTask(p, 1, "Parent", "2027-01-04", "2027-01-15");
		post("/task/insertResTaskInfoAction.do", "projectID", String.valueOf(p), "taskID", "0", "taskName", "Child" + p,
				"planstartdate", "2027-01-05", "planenddate", "2027-01-07", "workload", "2", "projectName", "ChildProject",
				"parentTaskID", String.valueOf(parent), "sendEmail", "0", "message", "m", "incharge", "1", "userID", "1", "percent", "100");
		String page = get("/task/getResTaskHisListAction.do?projectID=" + p);
		assertTrue(page, page.contains("<th>parentTaskID</th><td>" + parent + "</td>") && page.contains("<th>workload</th><td>2</td>"));
		String id = queryOne("select reqid from tk_req where projectid = ?", p);
		post("/task/updateResFlowAction.do", "taskID", id, "flow", "1", "sendEmail", "0", "message", "ok");
		assertEquals("00010001 1.1", queryOne("select concat(concat(sequencekey, ' '), wbscode) from tk_baseinfo where parenttaskid = ?", parent));
	}
}
