package com.galnevia.web.action.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * MS Project files into a project (an MSPDI XML file, read by MPXJ), and the check-out and
 * check-in of a project plan for the desktop client.
 */
public class Import4ProjectActionTest extends TaskWebTestCase {

	private byte[] plan() throws Exception {
		InputStream in = getClass().getResourceAsStream("plan.xml");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * The file is read and its tasks are written: the old links of each task are removed
	 * ("delete from tk_taskrelation tt where ...", a table alias in DELETE), its FS link is kept, and the
	 * plan is scheduled over the calendar: Build, linked after Design's two days, runs 2027-01-06 to 01-08.
	 */
	public void testMspdiFileImportWritesTheTasksAndTheirLink() throws Exception {
		login();
		int p = newProject("MspProject", "2027-01-04", "2027-01-29");
		String page = upload("/task/import4ProjectAction.do", "plan.xml", plan(), "projectID", String.valueOf(p), "isTemplate", "0");
		assertTrue(page, page.contains("导入成功"));
		assertEquals("2", queryOne("select count(*) from tk_baseinfo where projectid = ? and delflag = 0", p));
		assertEquals("2027-01-06 2027-01-08", queryOne("select concat(date_format(planstartdate, '%Y-%m-%d'), ' ', date_format(planenddate, '%Y-%m-%d'))"
				+ " from tk_baseinfo where projectid = ? and taskname = 'Build'", p));
		assertEquals("1 2 FS", queryOne("select concat(pretaskid, ' ', posttaskid, ' ', taskrelation) from tk_taskrelation where projectid = ?", p));
	}

	/**
	 * Imported above a task while the baseline does not follow the plan (jhsg 0), the file's dates and
	 * durations still go to the plan columns, and the baseline ones stay empty.
	 */
	public void testImportAboveATaskKeepsPlanDatesWhenBaselineIsSeparate() throws Exception {
		login();
		int p = newProject("MspAbove", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Existing", "2027-01-04", "2027-01-05");
		exec("update cfg_system set jhsg = 0");
		try {
			upload("/task/import4ProjectAction.do", "plan.xml", plan(), "projectID", String.valueOf(p), "isTemplate", "0", "taskid", "1", "pos", "2");
			assertEquals("1440 0", queryOne("select concat(planduration, ' ', forecastduration) from tk_baseinfo where projectid = ? and taskname = 'Build'", p));
		} finally {
			exec("update cfg_system set jhsg = 1");
		}
	}

	public void testCheckOutAndCheckIn() throws Exception {
		login();
		int p = newProject("DesktopProject", "2027-01-04", "2027-01-29");
		String path = "/task/vPWBSFuncAction.do";
		assertEquals("1", post(path, "projectID", String.valueOf(p), "action", "getCheckFlag", "xml", "").trim());
		String r = post(path, "projectID", String.valueOf(p), "action", "checkOut", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"0\""));
		assertEquals("2", queryOne("select checkoutflag from pj_baseinfo where projectid = ?", p));
		assertEquals("1", queryOne("select checkoutuserid from pj_baseinfo where projectid = ?", p));
		assertEquals("0", post(path, "projectID", String.valueOf(p), "action", "getCheckFlag", "xml", "").trim());
		r = post(path, "projectID", String.valueOf(p), "action", "checkIn", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"0\""));
		assertEquals("0", queryOne("select checkoutflag from pj_baseinfo where projectid = ?", p));
		// checking in again is refused with the message of the default bundle
		r = post(path, "projectID", String.valueOf(p), "action", "checkIn", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"104\"") && r.contains("项目还没有检出，不能检入"));
		// a plan checked out by another user is not taken over
		exec("update pj_baseinfo set checkoutflag = 2, checkoutuserid = 2 where projectid = ?", p);
		r = post(path, "projectID", String.valueOf(p), "action", "checkOut", "xml", "");
		assertTrue(r, r.contains("<retstr code=\"103\""));
		assertEquals("2", queryOne("select checkoutuserid from pj_baseinfo where projectid = ?", p));
		exec("update pj_baseinfo set checkoutflag = 0 where projectid = ?", p);
	}

	/** The columns a user shows in the desktop plan are kept per user (usr_custom). */
	public void testShownColumnsAreKept() throws Exception {
		login();
		int p = newProject("DesktopColumns", "2027-01-04", "2027-01-29");
		post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "showcol", "xml", "Name,Start");
		assertEquals("Name,Start", queryOne("select showcol from usr_custom where userid = 1"));
	}

	/**
	 * The plan tree of a project with a task is built (the chart's refresh interval WBS_AUTOUPDATE and the
	 * user's columns are read, a task without a baseline counts 0 for it); a status that opens 40201 for
	 * reading is written as in MSPProjectListTest.
	 */
	public void testPlanTreeOfProjectWithTask() throws Exception {
		login();
		int p = newProject("DesktopTree", "2027-01-04", "2027-01-29");
		newTask(p, 1, "TreeTask", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("<title>success</title>") && page.contains("TreeTask"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
		}
	}

	/**
	 * In a project planned by effort (effortmode 2), a task's plan and actual durations come from its
	 * approved timesheet days, 2027-01-04 to 2027-01-08, counted over the project's calendar: with
	 * 2027-01-06 off both are 4 days, the actual one too, read after the plan one.
	 */
	public void testPlanTreeDurationsKeepTheProjectCalendar() throws Exception {
		login();
		int p = newProject("CalendarTree", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "CalendarTask", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=0, effortmode=2 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		exec("insert into wbs_calendar(projectid, caldate, workflag, delflag, modifyperson, modifydate) values (?, date'2027-01-06', 0, 0, 1, sysdate)", p);
		exec("insert into tk_assignment(assignmentid, userid, taskid, projectid, submitstatus, approvalstatus, workinbudget, planstartdate, planenddate)"
				+ " values (?, 1, ?, ?, 1, 1, 2400, date'2027-01-04', date'2027-01-08')", t, t, p);
		exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, acompletepercent, aforecastremainwork, timestartdate, delflag)"
				+ " values (?, 1, ?, ?, 100, 0, date'2027-01-04', 0)", t, p, t);
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, timesheetdate, manhour, manovertime, submitstate, approvalstate, delflag)"
				+ " values (?, ?, date'2027-01-04', 8, 0, 1, 1, 0), (?, ?, date'2027-01-08', 8, 0, 1, 1, 0)", t, t, t + 1, t);
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("CalendarTask"));
			assertTrue(page, page.contains("&lt;Duration&gt;4&lt;/Duration&gt;&lt;/Plan&gt;")
					&& page.contains("&lt;Duration&gt;4&lt;/Duration&gt;&lt;/Actual&gt;"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from wk_timesheetdetail where timesheetid=?", t);
			exec("delete from wk_timesheet where timesheetid=?", t);
			exec("delete from tk_assignment where assignmentid=?", t);
			exec("delete from wbs_calendar where projectid=?", p);
		}
	}

	/**
	 * In a project planned by effort, a task's actual work in the plan tree is the hours its approved
	 * timesheets report (16), and its plan work those hours and the 16 still to do (32); the
	 * assignment carries the same 16 hours as its completed work.
	 */
	public void testPlanTreeActualWorkIsTheReportedHours() throws Exception {
		login();
		int p = newProject("ActualTree", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "HalfDoneTask", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=0, effortmode=2 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		exec("insert into tk_assignment(assignmentid, userid, taskid, projectid, submitstatus, approvalstatus, workinbudget, planstartdate, planenddate)"
				+ " values (?, 1, ?, ?, 1, 1, 2400, date'2027-01-04', date'2027-01-08')", t, t, p);
		exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, acompletepercent, aforecastremainwork, timestartdate, delflag)"
				+ " values (?, 1, ?, ?, 50, 16, date'2027-01-04', 0)", t, p, t);
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, timesheetdate, manhour, manovertime, submitstate, approvalstate, delflag)"
				+ " values (?, ?, date'2027-01-04', 8, 0, 1, 1, 0), (?, ?, date'2027-01-05', 8, 0, 1, 1, 0)", t, t, t + 1, t);
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("&lt;Work&gt;32&lt;/Work&gt;") && page.contains("&lt;/Start&gt;&lt;Finish /&gt;&lt;Work&gt;16&lt;/Work&gt;"));
			assertTrue(page, page.contains("&lt;cpwork&gt;16"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from wk_timesheetdetail where timesheetid=?", t);
			exec("delete from wk_timesheet where timesheetid=?", t);
			exec("delete from tk_assignment where assignmentid=?", t);
		}
	}

	/**
	 * A task standing for a subproject shows in the plan tree the subproject's work in hours (2400 planned and
	 * 960 actual minutes: 40 and 16) and its planned duration in working days (2027-01-04 to 2027-01-08: 5).
	 */
	public void testPlanTreeSubprojectTaskInHoursAndDays() throws Exception {
		login();
		int p = newProject("SubParentTree", "2027-01-04", "2027-01-29");
		int s = newProject("SubTree", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=0 where projectid=?", p);
		exec("update pj_baseinfo set type=3, parentprojectid=? where projectid=?", p, s);
		int t = newTask(p, 1, "SubLinkTask", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set tasktypeid=1, relatesubprojectid=? where taskid=?", s, t);
		int w = newTask(s, 1, "SubWorkTask", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set planworkload=2400, actualworkload=960 where taskid=?", w);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		try {
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("&lt;Work&gt;40.0&lt;/Work&gt;&lt;Duration&gt;5.0&lt;/Duration&gt;&lt;/Plan&gt;")
					&& page.contains("&lt;Work&gt;16.0&lt;/Work&gt;&lt;Duration&gt;0.0&lt;/Duration&gt;&lt;/Actual&gt;"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_baseinfo where projectid=?", s);
			exec("delete from pj_baseinfo where projectid=?", s);
		}
	}

	/**
	 * A task standing for a subproject, taken out of the desktop plan after hours were logged on it, is kept with
	 * delflag 1; the plan tree's list of subprojects (SubpTasks) then offers the subproject as unlinked (ID -1) and,
	 * once a new task stands for it, names that task only, as the plan's own task list and the synchronisation take
	 * live tasks alone. It named the removed task, and then both.
	 */
	public void testPlanTreeSubprojectListLeavesOutRemovedTask() throws Exception {
		login();
		int p = newProject("SubDropParent", "2027-01-04", "2027-01-29");
		int s = newProject("SubDrop", "2027-01-04", "2027-01-08");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		exec("update pj_baseinfo set type=3, parentprojectid=? where projectid=?", p, s);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		String st = "2027-01-04T08:00:00", f = "2027-01-08T17:00:00", l = "<PredecessorLinks/>", head = planHead(f) + planTask(0, "P", st, f, l);
		String link = planTask(1, "SubDrop", st, f, l).replace("<IsSubproject>0", "<IsSubproject>1").replace("</Task>", "<vtask>" + s + "</vtask></Task>");
		String rs = "</Tasks><Resources/><Assignments/></Project>", path = "/task/vPWBSFuncAction.do";
		try {
			post(path, "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + link + rs);
			String old = queryOne("select taskid from tk_baseinfo where projectid=? and relatesubprojectid=?", p, s);
			exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, timestartdate, delflag) values (?, 1, ?, ?, date'2027-01-04', 0)", old, p, old);
			post(path, "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + rs);
			assertEquals("1", queryOne("select delflag from tk_baseinfo where taskid=?", old));
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("SubpTask ID=\"-1\" Name=\"SubDrop\"") && !page.contains("ID=\"" + old + "\""));
			post(path, "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + link + rs);
			String now = queryOne("select taskid from tk_baseinfo where projectid=? and relatesubprojectid=? and delflag=0", p, s);
			page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertEquals(page, 1, page.split("Name=\"SubDrop\"").length - 1);
			assertTrue(page, page.contains("SubpTask ID=\"" + now + "\" Name=\"SubDrop\""));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from wk_timesheet where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", s);
		}
	}

	/**
	 * A task taken out of the desktop plan (setTaskInfo, the project's own planner) goes with its assignment, so the
	 * plan loaded back lists only the assignment of the task kept.
	 */
	public void testRemovedTaskLeavesNoAssignmentInThePlan() throws Exception {
		login();
		int p = newProject("DropTaskPlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>", d = "<Start>" + s + "</Start><Finish>" + f + "</Finish>";
		String head = planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "Keep", s, f, l);
		String rs = "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>", a = "<ResourceUID>1</ResourceUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/>" + d + "</Assignment>";
		try {
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + planTask(2, "Drop", s, f, l) + rs + "<Assignment><UID>1</UID><TaskUID>1</TaskUID>" + a + "<Assignment><UID>2</UID><TaskUID>2</TaskUID>" + a + "</Assignments></Project>");
			String keep = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=1", p), drop = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2", p);
			String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + rs + "<Assignment><UID>1</UID><TaskUID>1</TaskUID><TaskID>" + keep + "</TaskID>" + a + "</Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\"") && !r.contains("taskuid=\"2\""));
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("&lt;TaskID&gt;" + keep + "&lt;/TaskID&gt;&lt;Work&gt;"));
			assertFalse(page, page.contains("&lt;TaskID&gt;" + drop + "&lt;/TaskID&gt;"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from tk_assignment where projectid=?", p);
		}
	}
	/**
	 * A task taken out of the desktop plan after hours were logged on it is kept with delflag 1; the plan's task tree
	 * (getTasksJsonAction, as the Gantt page shows it) lists the live tasks only, as the plan tree does, and so does the
	 * list of a phase's linked tasks (relateTaskAction), as the phase map and the choice of tasks to link take them.
	 */
	public void testTaskTreeLeavesOutRemovedTask() throws Exception {
		login();
		int p = newProject("TreeDrop", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>", head = planHead(f) + planTask(0, "TreeDrop", s, f, l) + planTask(1, "Kept", s, f, l);
		String rs = "</Tasks><Resources/><Assignments/></Project>";
		try {
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + planTask(2, "Dropped", s, f, l) + rs);
			String drop = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2", p), row = p + "_" + drop + "_-1", ph = queryOne("select nvl(max(phaseid), 0) + 1 from pj_phase");
			exec("insert into pj_phase(phaseid, projectid, parentphaseid, phasename, phaseorstep, sequencekey, delflag) values(?, ?, 0, 'Ph', 0, '0001', 0)", ph, p);
			post("/phase/addRelateTaskAction.do", "projectID", String.valueOf(p), "phaseID", ph, "phaseOrStep", "0", "taskID[]", drop + ",0");
			post("/mywork/saveTimeSheetAction.do", "startDate", "2027-01-04", "endDate", "2027-01-10", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + rs);
			String tree = get("/task/getTasksJsonAction.do?taskID=0&node_id=0&projectID=" + p);
			assertEquals("[{\"text\":\"Kept\",\"id\":\"1\",\"leaf\":true,\"cls\":\"file\"}]", tree.trim());
			// nor does the phase's list of its linked tasks
			String linked = post("/phase/relateTaskAction.do", "projectID", String.valueOf(p), "phaseID", ph, "start", "0", "limit", "20");
			assertTrue(linked, linked.startsWith("{totalProperty:0,"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", p);
			exec("delete from wk_timesheet where projectid=?", p);
		}
	}

	/**
	 * A phase linked to a task of the desktop plan follows the task when the planner saves its changed tasks alone
	 * (setDefTaskInfo), as after a save of the whole plan (setTaskInfo): the phase tree shows the task's new dates.
	 */
	public void testLinkedPhaseFollowsTasksSavedAlone() throws Exception {
		login();
		int p = newProject("PhaseDefPlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		String l = "<PredecessorLinks/>", rs = "</Tasks><Resources/><Assignments/></Project>", s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00";
		post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "A", s, f, l) + rs);
		String ph = queryOne("select nvl(max(phaseid), 0) + 1 from pj_phase"), tk = queryOne("select taskid from tk_baseinfo where projectid=?", p);
		exec("insert into pj_phase(phaseid, projectid, parentphaseid, phasename, phaseorstep, sequencekey, currentphase, initphase, ismantory, methodtemplateid, percent,"
				+ " completepercent, phasestatus, approvalstatus, fixworkflow, delflag) values(?, ?, 0, 'Ph', 0, '0001', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)", ph, p);
		post("/phase/addRelateTaskAction.do", "projectID", String.valueOf(p), "phaseID", ph, "phaseOrStep", "0", "taskID[]", tk + ",0");
		s = "2027-01-11T08:00:00";
		f = "2027-01-15T17:00:00";
		String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setDefTaskInfo", "xml", planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "A", s, f, l) + rs);
		assertTrue(r, r.contains("code=\"0\""));
		String tree = post("/phase/getPhaseTreeDataAction.do", "projectID", String.valueOf(p));
		assertTrue(tree, tree.contains("'phaseName':'Ph'") && tree.contains("'forecastDate':'2027-01-11','forecastEndDate':'2027-01-15'"));
	}

	/**
	 * A task in progress (an actual start, half done) keeps its status when the planner saves its changed tasks alone
	 * (setDefTaskInfo), as the save of the whole plan (setTaskInfo) stores it; the plan saved alone unchanged stored the
	 * task as not started (taskstatus 0) beside its 50% and its actual start.
	 */
	public void testTaskInProgressKeepsItsStatusWhenSavedAlone() throws Exception {
		login();
		int p = newProject("StatusDefPlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		String l = "<PredecessorLinks/>", s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00";
		String x = planHead(f) + planTask(0, "P", s, f, l) + planTask(1, "A", s, f, l).replace("<PercentComplete>0<", "<PercentComplete>50<")
				.replace("<PercentWorkComplete>0<", "<PercentWorkComplete>50<").replace("<ActualStart/>", "<ActualStart>" + s + "</ActualStart>") + "</Tasks><Resources/><Assignments/></Project>";
		try {
			for (String action : new String[] { "setTaskInfo", "setDefTaskInfo" }) {
				String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", action, "xml", x);
				assertTrue(r, r.contains("code=\"0\""));
				assertEquals(action, "1 0.5", queryOne("select taskstatus || ' ' || completepercent from tk_baseinfo where projectid=? and mspwbsid=1", p));
			}
		} finally {
			for (String t : "tk_baseinfo cfg_calendar pj_indicator_msg pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", p);
		}
	}

	/**
	 * A desktop plan's resource code names the live user of that code: a deleted namesake keeps his row and code, and
	 * the saved assignment went to both users, then saving it again failed (code 99) and kept the old work.
	 */
	public void testAssignmentGoesToTheLiveUserOfTheResourceCode() throws Exception {
		login();
		String u = liveNamesake("PlanRes", "DPR1");
		int p = newProject("ResCodePlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>", d = "<Start>" + s + "</Start><Finish>" + f + "</Finish>";
		String head = planHead(f) + planTask(0, "ResCodePlan", s, f, l) + planTask(1, "Res", s, f, l) + "</Tasks><Resources><Resource><UID>1</UID><Code>DPR1</Code></Resource></Resources>"
				+ "<Assignments><Assignment><UID>1</UID><TaskUID>1</TaskUID>", a = "<ResourceUID>1</ResourceUID><USERID>" + u + "</USERID><Units>1</Units><Notes/>" + d + "</Assignment></Assignments></Project>";
		try {
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + "<Work>480</Work>" + a);
			String tk = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=1", p);
			String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + "<TaskID>" + tk + "</TaskID><Work>960</Work>" + a);
			assertTrue(r, r.contains("code=\"0\""));
			assertEquals("1 " + u + " 960", queryOne("select count(*) || ' ' || max(userid) || ' ' || max(workinbudget) from tk_assignment where projectid=?", p));
		} finally {
			exec("delete from tk_assignment where projectid=?", p);
		}
	}

	/**
	 * With time-phased data kept (mspMode 3), a plan's time-phased rows go to the live task of their UID and the live user
	 * of their resource code: a task taken out of the plan after hours were logged keeps its row and UID (delflag 1), a
	 * deleted user keeps his code, and either made the save fail (code 99, subquery of more than one row).
	 */
	public void testTimephasedDataGoesToTheLiveTaskAndUser() throws Exception {
		login();
		String u = liveNamesake("PhasedRes", "TPD1"), mode = queryOne("select mspmode from cfg_system");
		int p = newProject("PhasedReuse", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=0, effortmode=0 where projectid=?", p);
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>", head = planHead(f) + planTask(0, "PhasedReuse", s, f, l) + planTask(1, "Keep", s, f, l);
		String rs = "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments/>";
		try {
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + planTask(2, "Gone", s, f, l) + rs + "</Project>");
			String old = queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2", p), row = p + "_" + old + "_-1";
			post("/mywork/saveTimeSheetAction.do", "startDate", "2027-01-04", "endDate", "2027-01-10", "ptt", row, "rw_wcd_" + row, "20", "rw_gx_" + row + "_0", "4");
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + rs + "</Project>");
			assertEquals("1", queryOne("select delflag from tk_baseinfo where taskid=?", old));
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("mspMode", "3");
			String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", head + planTask(2, "New", s, f, l) + rs
					+ "<TimephasedDatas><TimephasedData><TaskMSPWBSID>2</TaskMSPWBSID><ResourceCode>TPD1</ResourceCode><ResourceMSPUID>1</ResourceMSPUID><Date>" + s
					+ "</Date><Work>480</Work><ActualWork/><BaselineWork/></TimephasedData></TimephasedDatas></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			assertEquals(queryOne("select taskid from tk_baseinfo where projectid=? and mspwbsid=2 and delflag=0", p) + " " + u,
					queryOne("select taskid || ' ' || userid from tk_timephaseddata where projectid=?", p));
		} finally {
			com.galnevia.web.action.system.operationoption.OperationOptionTest.saveAsShown("mspMode", mode);
			exec("delete from tk_timephaseddata where projectid=?", p);
			exec("delete from wk_timesheetdetail where timesheetid in (select timesheetid from wk_timesheet where projectid=?)", p);
			exec("delete from wk_timesheet where projectid=?", p);
		}
	}

	/**
	 * The assignment alert (54) of a desktop plan save lists a user's new tasks, in alerts below 1024 characters: five
	 * tasks of 230 characters each fill one alert with four, and the fifth starts the next.
	 */
	public void testAssignmentAlertListsEveryNewTaskOfTheUser() throws Exception {
		login();
		int p = newProject("AlertPlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		post("/system/msgConfig/addMsgConfigAction.do", "title", "54", "msgScheduleID", "0", "content", "{{被分配任务列表}}", "isUse", "1",
				"timeTriger", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>", x = planHead(f) + planTask(0, "AlertPlan", s, f, l), as = "";
		for (int i = 1; i <= 5; i++) {
			x += planTask(i, "N" + i + new String(new char[188]).replace('\0', 'x'), s, f, l);
			as += "<Assignment><UID>" + i + "</UID><TaskUID>" + i + "</TaskUID><ResourceUID>1</ResourceUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/><Start>"
					+ s + "</Start><Finish>" + f + "</Finish></Assignment>";
		}
		try {
			String r = post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", x
					+ "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>" + as + "</Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			assertEquals("N1 923,N5 230", queryOne("select group_concat(substr(v.variablevalue,1,2) || ' ' || length(v.variablevalue) order by a.alertid) from pj_alert a, pj_msgvariable v"
					+ " where a.alertid=v.alertid and a.trigertype=54 and a.projectid=? and a.relateperson='1' and v.variablename='被分配任务列表'", p));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=54)");
			exec("delete from pj_alert where trigertype=54");
			exec("delete from cfg_msgschedule where title='54'");
			exec("delete from tk_assignment where projectid=?", p);
		}
	}

	/**
	 * The task types of the desktop plan are named on the dictionary screen (任务类别, TASKTYPE): the plan tree offers them
	 * and names a task's one, and the plan's save keeps the type chosen by name (7), not -1.
	 */
	public void testTaskTypeComesFromTheDictionaryScreen() throws Exception {
		login();
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("任务类别-125;"));
		int p = newProject("TypePlan", "2027-01-04", "2027-01-29");
		exec("update pj_baseinfo set currentstatus=2, pptype=1, effortmode=0 where projectid=?", p);
		post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(p), "typeID", "1", "userstr", "1", "idstr", "1");
		exec("insert into workprocess_access(objectid, accesstype, accessid, domainid, flag) values (1, 1, 2, 40201, 1)");
		String s = "2027-01-04T08:00:00", f = "2027-01-05T17:00:00", l = "<PredecessorLinks/>";
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "125", "paraID", "-1000", "paraName", "开发类", "paraValue", "7");
			post("/task/vPWBSFuncAction.do", "projectID", String.valueOf(p), "action", "setTaskInfo", "xml", planHead(f) + planTask(0, "P", s, f, l)
					+ planTask(1, "A", s, f, l).replace("<seltasktype/>", "<seltasktype>开发类</seltasktype>") + "</Tasks><Resources/><Assignments/></Project>");
			assertEquals("7", queryOne("select tasktype from tk_baseinfo where projectid=? and mspwbsid=1", p));
			String page = get("/task/initTaskTreeAction.do?projectID=" + p);
			assertTrue(page, page.contains("&lt;tasktypelist&gt;开发类&lt;/tasktypelist&gt;") && page.contains("&lt;seltasktype&gt;开发类&lt;/seltasktype&gt;"));
		} finally {
			exec("delete from workprocess_access where objectid=1 and accessid=2 and domainid=40201");
			exec("delete from cfg_dictionarypara where paratypename='TASKTYPE' and paraname='开发类'");
			reloadParameters();
		}
	}
}
