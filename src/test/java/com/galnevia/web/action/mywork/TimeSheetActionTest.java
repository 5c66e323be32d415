package com.galnevia.web.action.mywork;

import java.util.ArrayList;
import java.util.List;

/**
 * The timesheet page of one task: open it, save the week's hours, submit them (which posts a
 * message on the task).
 */
public class TimeSheetActionTest extends MyWorkTestCase {

	public void testSaveAndSubmitTaskWeek() throws Exception {
		login();
		long stamp = System.currentTimeMillis() % 100000000L;
		String pj = String.valueOf(800000000L + stamp), task = String.valueOf(700000000L + stamp);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,0,0)", pj, "任务工时" + stamp);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,?,0,date'2026-12-01',date'2026-12-31')",
				task, pj, "接口开发" + stamp);
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus) values(?,?,?,1,1)", task, task, pj);
		assertTrue(get("/mywork/timeSheetAction.do?method=getTaskResources&taskId=" + task).contains("\"userName\":\"系统管理员\""));

		String page = get("/mywork/timeSheetAction.do?method=taskTimeSheetPage&startDate=2026-12-14&wbsObjId=" + task);
		assertTrue(page, page.contains("接口开发" + stamp) && page.contains("<td id=\"workTimeOfDay\">8</td>"));
		page = get("/mywork/timeSheetAction.do?method=taskTimeSheetPage&startDate=2026-12-14&wbsObjId=" + (Long.parseLong(task) + 1));
		assertTrue(page, page.contains("任务不存在！"));

		assertEquals("{success: true}", post("/mywork/timeSheetAction.do", week(task, pj, "0", "-1", "3")).trim());
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=? and userid=1", task);
		assertEquals("0", queryOne("select submitstate from wk_timesheet where timesheetid=?", ts));
		assertEquals("50", queryOne("select completepercent from wk_timesheet where timesheetid=?", ts));
		assertEquals("6", queryOne("select sum(manhour) from wk_timesheetdetail where timesheetid=?", ts));

		assertEquals("{success: true}", post("/mywork/timeSheetAction.do", week(task, pj, "1", ts, "4")).trim());
		assertEquals("1", queryOne("select submitstate from wk_timesheet where timesheetid=?", ts));
		assertEquals("8", queryOne("select sum(manhour) from wk_timesheetdetail where timesheetid=? and submitstate=1", ts));
		assertNotNull(queryOne("select m.msgid from msg_interact m join msg_relateobj r on r.msgid=m.msgid where r.objecttype=? and m.msgcontent=?",
				task, "admin提交了工时8小时"));
		// submitted again with no hours: no message
		post("/mywork/timeSheetAction.do", week(task, pj, "1", ts, "0"));
		assertEquals("1", queryOne("select count(*) from msg_interact m join msg_relateobj r on r.msgid=m.msgid where r.objecttype=?", task));
	}

	/** Hours of 1.1 and 0.2 submitted on a task's week are told in the task's message as 1.3 hours (the float sum was 1.3000001); 1.1 is stored as 1.1, not as the float's 1.100000023841858. */
	public void testSubmittedHoursMessage() throws Exception {
		login();
		submitHoursAndCheckMessage("/mywork/timeSheetAction.do", "报时");
	}

	/** Submits 1.1 and 0.2 hours on an activity's week through the action given, and checks its message and stored hours. */
	public static void submitHoursAndCheckMessage(String action, String name) throws Exception {
		String[] ga = ExcelTimeSheetActionTest.activity(name + System.currentTimeMillis() % 100000);
		String[] p = week(ga[1], ga[0], "1", "-1", "1.1");
		p[java.util.Arrays.asList(p).indexOf("day[2][normalTime]") + 1] = "0.2";
		try {
			assertEquals("{success: true}", post(action, p).trim());
			assertNotNull(queryOne("select m.msgid from msg_interact m join msg_relateobj r on r.msgid=m.msgid where r.objecttype=? and m.msgcontent=?",
					ga[1], "admin提交了工时1.3小时"));
			assertEquals("1.1", queryOne("select d.manhour from wk_timesheetdetail d join wk_timesheet t on t.timesheetid=d.timesheetid where t.taskid=? and d.manhour>1", ga[1]));
		} finally {
			ExcelTimeSheetActionTest.dropActivity(ga[0], ga[1]);
		}
	}

	/** The week page's rows (ptt = project_task_timesheet): saved, then submitted. */
	public void testWeekPageSaveAndSubmit() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(92810051,'周报保存',0,0,0)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(92810052,92810051,'周报保存任务',0)");
		String row = "92810051_92810052_-1";
		String page = post("/mywork/saveTimeSheetAction.do", "startDate", "2026-10-05", "endDate", "2026-10-11", "ptt", row, "rw_wcd_" + row, "40",
				"rw_sygs_" + row, "5", "rw_gx_" + row + "_0", "3", "rw_gxot_" + row + "_0", "1", "rw_gx_" + row + "_1", "4");
		assertTrue(page, page.contains("successMessage"));
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=92810052 and userid=1");
		assertEquals("40", queryOne("select completepercent from wk_timesheet where timesheetid=?", ts));
		assertEquals("8", queryOne("select sum(manhour+manovertime) from wk_timesheetdetail where timesheetid=?", ts));
		row = "92810051_92810052_" + ts;
		post("/mywork/saveTimeSheetAction.do", "type", "1", "startDate", "2026-10-05", "endDate", "2026-10-11", "ptt", row, "rw_wcd_" + row, "60",
				"rw_gx_" + row + "_0", "5");
		assertEquals("1", queryOne("select submitstate from wk_timesheet where timesheetid=?", ts));
		assertEquals("5", queryOne("select sum(manhour) from wk_timesheetdetail where timesheetid=? and submitstate=1", ts));
	}

	/** A week page whose second row holds hours typed as "4,5" is refused whole: its first row is not saved either. */
	public void testWeekPageWithABadRowSavesNothing() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(92810061,'周报错行',0,0,0)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(92810062,92810061,'周报错行甲',0),(92810063,92810061,'周报错行乙',0)");
		String a = "92810061_92810062_-1", b = "92810061_92810063_-1";
		String page = post("/mywork/saveTimeSheetAction.do", "startDate", "2026-10-12", "endDate", "2026-10-18", "ptt", a, "ptt", b,
				"rw_gx_" + a + "_0", "4", "rw_gx_" + b + "_0", "4,5");
		assertTrue(page, page.contains("<div id=\"errorMessage\">未知的错误信息!"));
		assertEquals("0", queryOne("select count(*) from wk_timesheet where taskid in (92810062,92810063)"));
	}

	/**
	 * A member opening his week on a task he shares with another member sees his own name on it,
	 * which the page posts back as the submitter of the hours (the task was assigned to the other
	 * member first, and the week is after both assignments).
	 */
	public void testSharedTaskWeekNamesItsOwnMember() throws Exception {
		String pw = com.galnevia.business.utils.Base64Encode.encode("tsc_tsb");
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(92831,'工时甲','tsc_tsa',?,'TSC_TSA',1,0,0,0,0,sysdate),(92832,'工时乙','tsc_tsb',?,'TSC_TSB',1,0,0,0,0,sysdate)", pw, pw);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(92830,'共享任务项目',0,1,0)");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(92830,92830,'共享任务',0,date'2026-12-01',date'2026-12-05')");
		exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,planstartdate,planenddate) values"
				+ "(92831,92830,92830,92831,1,date'2026-12-01',date'2026-12-05'),(92832,92830,92830,92832,1,date'2026-12-01',date'2026-12-05')");
		try {
			assertEquals("success", post("/loginAction.do", "loginName", "tsc_tsb", "password", "tsc_tsb").trim());
			String r = get("/mywork/timeSheetAction.do?method=getTimeSheet&taskId=92830&startDate=2026-12-14");
			assertTrue(r, r.contains("\"userId\":92832,\"userName\":\"工时乙\""));
		} finally {
			exec("delete from tk_assignment where taskid=92830");
			exec("delete from tk_baseinfo where taskid=92830");
			exec("delete from pj_baseinfo where projectid=92830");
			exec("delete from org_userinfo where userid in (92831,92832)");
		}
	}

	/**
	 * A week submitted where submitting approves it (approval mode 3) counts in its task's actual work when the plan's
	 * actual work comes from timesheets (jhsjly 1), as a week approved on either approval screen does; it stayed 0.
	 */
	public void testSelfApprovedWeekCountsInTheTasksActualWork() throws Exception {
		login();
		String jhsjly = queryOne("select jhsjly from cfg_system"), mode = queryOne("select timesheetapprovalmode from cfg_system");
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname in ('projectid', 'taskid')");
		String pj = queryOne("select uidvalue from uidgenerator where uidname = 'projectid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname = 'taskid'");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,1,0)", pj, "免审工时" + pj);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,tasktypeid,metatype,planstartdate,"
				+ "planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,taskstatus,delflag,timesheetflag)"
				+ " values(?,?,0,1,'1','0001','免审任务',0,0,date'2026-12-14',timestamp'2026-12-18 23:59:59',2400,2400,"
				+ "date'2026-12-14',timestamp'2026-12-18 23:59:59',2400,2400,0,0,0)", task, pj);
		exec("update cfg_system set jhsjly=1, timesheetapprovalmode=3");
		try {
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", week(task, pj, "1", "-1", "3")).trim());
			assertEquals("1", queryOne("select approvalstate from wk_timesheet where taskid=?", task));
			assertEquals("360", queryOne("select actualworkload from tk_baseinfo where taskid=?", task));
		} finally {
			exec("update cfg_system set jhsjly=?, timesheetapprovalmode=?", jhsjly, mode);
		}
	}

	/**
	 * With 加班时间是否有效 (dictionary 135, row 801111) switched on, a week's overtime counts in its task's actual work:
	 * 3 hours and 1 overtime hour on two days give 480 minutes; no screen could make the row, so it stayed 360.
	 */
	public void testOvertimeCountsInActualWorkWhenSwitchedOn() throws Exception {
		login();
		String jhsjly = queryOne("select jhsjly from cfg_system"), mode = queryOne("select timesheetapprovalmode from cfg_system");
		exec("update uidgenerator set uidvalue = uidvalue + 1 where uidname in ('projectid', 'taskid')");
		String pj = queryOne("select uidvalue from uidgenerator where uidname = 'projectid'");
		String task = queryOne("select uidvalue from uidgenerator where uidname = 'taskid'");
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,?,0,1,0)", pj, "加班工时" + pj);
		exec("insert into tk_baseinfo(taskid,projectid,parenttaskid,mspwbsid,wbscode,sequencekey,taskname,planstartdate,planenddate,planduration,"
				+ "planworkload,taskstatus,delflag,timesheetflag) values(?,?,0,1,'1','0001','加班任务',date'2026-12-14',timestamp'2026-12-18 23:59:59',"
				+ "2400,2400,0,0,0)", task, pj);
		exec("update cfg_system set jhsjly=1, timesheetapprovalmode=3");
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("加班工时-135;"));
		post("/system/paramanager/updateParaAction.do", "ID", "135", "paraID", "801111", "paraName", "加班时间是否有效", "paraValue", "true");
		try {
			String[] p = week(task, pj, "1", "-1", "3");
			for (int i = 0; i < p.length; i++)
				if (p[i].equals("day[1][overTime]") || p[i].equals("day[2][overTime]")) p[i + 1] = "1";
			assertEquals("{success: true}", post("/mywork/timeSheetAction.do", p).trim());
			assertEquals("480", queryOne("select actualworkload from tk_baseinfo where taskid=?", task));
		} finally {
			exec("update cfg_system set jhsjly=?, timesheetapprovalmode=?", jhsjly, mode);
			post("/system/paramanager/updateParaAction.do", "ID", "135", "paraID", "801111", "paraName", "加班时间是否有效", "paraValue", "false");
		}
	}

	/** Work of my own added to a week's timesheet: a timesheet task in the project with an empty week of seven days; then renamed. */
	public void testOwnWorkAddedToWeekAndRenamed() throws Exception {
		login();
		String pj = queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo");
		addProject(Integer.parseInt(pj), "自填工作" + pj, "ZT" + pj);
		assertEquals("success", post("/mywork/addMyWorkDesAction.do", "taskName", "整理需求" + pj, "startDate", "2026-11-02", "endDate", "2026-11-08",
				"projectID", pj).trim());
		String task = queryOne("select taskid from tk_baseinfo where projectid=? and timesheetflag=1 and taskname=?", pj, "整理需求" + pj);
		assertNotNull(task);
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=? and userid=1 and timestartdate=date'2026-11-02' and timeenddate=date'2026-11-08'", task);
		assertNotNull(ts);
		assertEquals("7 2026-11-08 0", queryOne("select concat(count(*),' ',date_format(max(timesheetdate),'%Y-%m-%d'),' ',sum(manhour)) from wk_timesheetdetail where timesheetid=?", ts));

		assertEquals("success", post("/mywork/addMyWorkDesAction.do", "action", "updatemyworkdes", "taskid", task, "taskName", "评审需求" + pj).trim());
		assertEquals("评审需求" + pj, queryOne("select taskname from tk_baseinfo where taskid=?", task));
	}

	/** A task's hours on the week grid's tip: the hours reported on the week's days of its timesheet, overtime left out (801111 ships false). */
	public void testTaskHoursOfTheWeek() throws Exception {
		login();
		String pj = queryOne("select nvl(max(projectid),0)+1000 from pj_baseinfo");
		String task = queryOne("select nvl(max(taskid),0)+1000 from tk_baseinfo");
		String ts = queryOne("select nvl(max(timesheetid),0)+1000 from wk_timesheet");
		addProject(Integer.parseInt(pj), "工时提示" + pj, "GS" + pj);
		exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,wbscode,planstartdate,planenddate) values(?,?,?,0,'1.2',date'2026-11-02',date'2026-11-13')",
				task, pj, "联调" + task);
		exec("insert into wk_timesheet(timesheetid,taskid,projectid,userid,timestartdate,timeenddate) values(?,?,?,1,date'2026-11-02',date'2026-11-08')", ts, task, pj);
		exec("insert into wk_timesheetdetail(timesheetid,timesheetdetailid,timesheetdate,manhour,manovertime,submitstate,approvalstate) values"
				+ "(?,1,date'2026-11-02',3,2,1,1),(?,2,date'2026-11-08',2.5,0,0,-1),(?,3,date'2026-11-09',8,0,0,-1)", ts, ts, ts);
		String tip = get("/mywork/getTaskTimesheetInfoAction.do?taskids=" + pj + "_" + task + "_" + ts + "&startDate=2026-11-02&endDate=2026-11-08");
		assertTrue(tip, tip.contains("<div>本任务:(1.2)联调" + task + "</div>") && tip.contains("<div>累计报工工时:5.5</div>"));
	}

	/** Monday and Tuesday with the given hours, the rest of the week empty. */
	public static String[] week(String task, String pj, String submit, String timesheet, String hours) {
		List<String> p = new ArrayList<String>();
		String[] head = { "method", "saveTimeSheet", "submitFlag", submit, "startDate", "2026-12-14", "endDate", "2026-12-20", "userId", "1",
				"userName", "admin", "taskId", task, "projectId", pj, "timesheetId", timesheet, "percent", "50", "remainWork", "8" };
		for (String s : head) p.add(s);
		for (int i = 1; i <= 7; i++) {
			String[] day = { "normalTime", i <= 2 ? hours : "0", "overTime", "0", "submitState", "0", "status", "0", "remark", "" };
			for (int k = 0; k < day.length; k += 2) {
				p.add("day[" + i + "][" + day[k] + "]");
				p.add(day[k + 1]);
			}
		}
		return p.toArray(new String[p.size()]);
	}
}
