package com.galnevia.web.action.mywork;

/**
 * Adding work to a week's timesheet: the lists of my assigned tasks outside the week, other
 * projects' tasks in or out of the week, and public work not yet in the week; then adding a
 * task of mine (the tree's XML posted to addMyTaskAction), after which it leaves my list.
 */
public class SelWorkActionTest extends MyWorkTestCase {

	private static final String WEEK[] = { "startDate", "2026-11-02", "endDate", "2026-11-08" };

	public void testSelectAndAddWorkToTheWeek() throws Exception {
		login();
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values(92810001,'周报选任务项目',0,1,0,date'2026-01-01',date'2026-12-31')");
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(92810001,92810001,1,1,1)");
		String[][] mine = { { "92810011", "早期需求", "2026-01-05", "2026-01-30" }, { "92810012", "后期验收", "2026-12-01", "2026-12-20" },
				{ "92810013", "本周编码", "2026-11-02", "2026-11-06" } };
		for (String[] t : mine) {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,92810001,?,0,?,?)", t[0], t[1], t[2], t[3]);
			exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,planstartdate,planenddate) values(?,?,92810001,1,1,?,?)",
					t[0], t[0], t[2], t[3]);
		}
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,planstartdate,planenddate) values(92810002,'周报他人项目',0,1,0,date'2026-01-01',date'2026-12-31')");
		String[][] other = { { "92810021", "他人本周设计", "2026-11-02", "2026-11-06" }, { "92810022", "他人本周测试", "2026-11-04", "2026-11-10" },
				{ "92810023", "他人明年任务", "2027-01-04", "2027-01-10" } };
		for (String[] t : other)
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,92810002,?,0,?,?)", t[0], t[1], t[2], t[3]);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(92810003,'周报公共事务',0,1,2)");
		String[] pub = { "部门例会", "技术培训", "已填公共" };
		for (int i = 0; i < pub.length; i++)
			exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag) values(?,92810003,?,0)", 92810031 + i, pub[i]);
		exec("insert into wk_timesheet(timesheetid,taskid,projectid,userid,timestartdate,timeenddate) values(92810033,92810033,92810003,1,date'2026-11-02',date'2026-11-08')");

		// 我的任务: 只列本周之外的分配
		String page = post("/mywork/selMyWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报选任务");
		assertTrue(page, page.contains("nodeid=\"T_92810001_92810011\"") && page.contains("&lt;name&gt;后期验收&lt;/name&gt;"));
		assertFalse(page, page.contains("本周编码"));
		// 其他工作: flag 1 本周内, flag 2 本周外
		page = post("/mywork/selElseWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报他人", "flag", "1");
		assertTrue(page, page.contains("他人本周设计") && page.contains("他人本周测试") && !page.contains("他人明年任务"));
		page = post("/mywork/selElseWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报他人", "flag", "2");
		assertTrue(page, page.contains("他人明年任务") && !page.contains("他人本周设计") && page.contains("<td id=\"flag\">2</td>"));
		// 公共事务: 本周已填的不再列出
		page = post("/mywork/selPubWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报公共");
		assertTrue(page, page.contains("部门例会") && page.contains("技术培训") && !page.contains("已填公共"));

		// 勾选的任务(列表给出的 nodeid)加入本周: 工时表头与七天明细
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><TreeTable><TableData>"
				+ "<RowData><NodeData nodeid=\"T_92810001_92810011\"/><CellData><Cell>True</Cell></CellData></RowData>"
				+ "<RowData><NodeData nodeid=\"T_92810001_92810012\"/><CellData><Cell>False</Cell></CellData></RowData></TableData></TreeTable>";
		assertEquals("success", postBody("/mywork/addMyTaskAction.do?startDate=2026-11-02&endDate=2026-11-08", xml).trim());
		String ts = queryOne("select timesheetid from wk_timesheet where userid=1 and taskid=92810011 and timestartdate=date'2026-11-02' and timeenddate=date'2026-11-08'");
		assertEquals("7", queryOne("select count(*) from wk_timesheetdetail where timesheetid=?", ts));
		assertNull(queryOne("select timesheetid from wk_timesheet where taskid=92810012"));
		page = post("/mywork/selMyWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报选任务");
		assertTrue(page, page.contains("后期验收") && !page.contains("早期需求"));

		// 其他工作: 列表给出的 nodeid(T_项目_任务)加入本周, 记在该项目的该任务上, 不再列出
		String week = "?startDate=2026-11-02&endDate=2026-11-08", row = "<RowData><NodeData nodeid=\"T_%s\"/><CellData><Cell>True</Cell></CellData></RowData>";
		assertEquals("success", postBody("/mywork/addElseTaskAction.do" + week, "<TreeTable><TableData>" + String.format(row, "92810002_92810021") + "</TableData></TreeTable>").trim());
		assertEquals("92810002", queryOne("select projectid from wk_timesheet where userid=1 and taskid=92810021"));
		page = post("/mywork/selElseWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报他人", "flag", "1");
		assertTrue(page, page.contains("他人本周测试") && !page.contains("他人本周设计"));
		// 公共事务: 同样记在该公共项目的该事务上
		assertEquals("success", postBody("/mywork/addPubWorkAction.do" + week, "<TreeTable><TableData>" + String.format(row, "92810003_92810031") + "</TableData></TreeTable>").trim());
		assertEquals("92810003", queryOne("select projectid from wk_timesheet where userid=1 and taskid=92810031"));
		page = post("/mywork/selPubWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "周报公共");
		assertTrue(page, page.contains("技术培训") && !page.contains("部门例会"));

		page = postBody("/mywork/addMyTaskAction.do?startDate=2026-11-02&endDate=2026-11-08", "not xml");
		assertTrue(page, page.contains("解析XML出错!"));
		// 首页待审工时统计经 MariaDB 拒绝的 SQL 读公共项目(MainPageDAO:341, userid 不明确), 不留公共项目给后面的测试
		exec("delete from pj_baseinfo where projectid=92810003");
	}

	/** The add-work tree's column titles come from the message bundle (选择, 公共活动 / 查询结果), not the bare keys. */
	public void testAddWorkTreeTitles() throws Exception {
		login();
		String page = get("/mywork/initTimeSheet4AddAction.do?startDate=2026-11-02&endDate=2026-11-08&query=3");
		assertTrue(page, page.contains("&gt;选择&lt;/col&gt;") && page.contains("&gt;公共活动&lt;/col&gt;"));
		page = get("/mywork/initTimeSheet4AddAction.do?startDate=2026-11-02&endDate=2026-11-08&query=1");
		assertTrue(page, page.contains("&gt;查询结果&lt;/col&gt;"));
	}

	/** A task the planner saves for today from 08:00 (its sub-project link 0) is in my add-work list, unfinished and of the last 30 days up to today. */
	public void testPlannedTaskOfTodayInAddWorkList() throws Exception {
		login();
		String pj = "95482", d = java.time.LocalDate.now().toString(), s = d + "T08:00:00", f = d + "T17:00:00", l = "<PredecessorLinks/>";
		exec("insert into workprocess_stat(statid,objectid,flag,delflag) values(?,0,0,0)", pj);
		exec("insert into pj_baseinfo(projectid,projectcode,projectname,parentprojectid,sequencekey,type,delflag,effortmode,timesheetmode,pptype,isopitem,currentstatus)"
				+ " values(?,'PW95482','PW95482',0,'95482',1,0,0,2,1,0,?)", pj, pj);
		exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", pj, pj);
		try {
			String r = post("/task/vPWBSFuncAction.do", "projectID", pj, "action", "setTaskInfo", "xml", planHead(f) + planTask(0, "PW95482", s, f, l)
					+ planTask(1, "今日计划", s, f, l) + "</Tasks><Resources><Resource><UID>1</UID><Code>admin</Code></Resource></Resources><Assignments>"
					+ "<Assignment><UID>1</UID><ResourceUID>1</ResourceUID><TaskUID>1</TaskUID><USERID>1</USERID><Work>480</Work><Units>1</Units><Notes/>"
					+ "<Start>" + s + "</Start><Finish>" + f + "</Finish></Assignment></Assignments></Project>");
			assertTrue(r, r.contains("code=\"0\""));
			for (String type : new String[] { "4", "2" }) {
				String page = get("/mywork/initTimeSheet4AddAction.do?startDate=" + d + "&endDate=" + d + "&query=1&theprojectid=" + pj + "&type=" + type);
				assertTrue(type + page, page.contains("&lt;name&gt;今日计划&lt;/name&gt;"));
			}
		} finally {
			for (String t : "tk_assignment tk_taskrelation tk_baseinfo cfg_calendar pj_indicator_msg pj_assignment pj_baseinfo".split(" "))
				exec("delete from " + t + " where projectid=?", pj);
			exec("delete from workprocess_stat where statid=?", pj);
		}
	}

	/** Logged in in English, a project's timesheet mode and tracking read in English (keys 报工到项目, 自动跟踪, ...), not in Chinese. */
	public void testProjectModeLabelsInEnglish() throws Exception {
		assertEquals("success", post("/loginAction.do", "loginName", "admin", "password", "admin", "vp_i18n_flag", "en_US").trim());
		int[][] modes = { { 2, 2 }, { 4, 1 }, { 1, 1 } };
		try {
			for (int i = 0; i < modes.length; i++) {
				int id = 93930001 + i;
				exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem,timesheetmode,tracktype) values(?,?,0,1,0,?,?)", id, "Locale" + i, modes[i][0], modes[i][1]);
				exec("insert into pj_assignment(assignmentid,projectid,userid,approvalstatus,submitstatus) values(?,?,1,1,1)", id, id);
				exec("insert into tk_baseinfo(taskid,projectid,taskname,delflag,planstartdate,planenddate) values(?,?,'Late',0,date'2026-12-01',date'2026-12-20')", id, id);
				exec("insert into tk_assignment(assignmentid,taskid,projectid,userid,approvalstatus,planstartdate,planenddate) values(?,?,?,1,1,date'2026-12-01',date'2026-12-20')", id, id, id);
			}
			String page = post("/mywork/selMyWorkAction.do", WEEK[0], WEEK[1], WEEK[2], WEEK[3], "projectName", "Locale");
			assertTrue(page, page.contains("Locale0(Report to task,Automatic tracking)") && page.contains("Locale1(Report to project and task,Manual tracking)")
					&& page.contains("Locale2(Report to project)"));
		} finally {
			exec("delete from tk_assignment where assignmentid between 93930001 and 93930003");
			exec("delete from tk_baseinfo where taskid between 93930001 and 93930003");
			exec("delete from pj_assignment where assignmentid between 93930001 and 93930003");
			exec("delete from pj_baseinfo where projectid between 93930001 and 93930003");
		}
	}

	/** A week submitted as XML keeps the hours and the remark it carries (the grid saved 3 on Monday, the XML sends 3 and 2 overtime). */
	public void testSubmitWeekXmlKeepsHoursAndRemark() throws Exception {
		login();
		long pj = Long.parseLong(queryOne("select uidvalue+1 from uidgenerator where uidname='projectid'"));
		exec("update uidgenerator set uidvalue=? where uidname='projectid'", pj);
		exec("insert into pj_baseinfo(projectid,projectname,delflag,type,isopitem) values(?,'周报提交',0,1,0)", pj);
		assertEquals("true", post("/timesheet/addTimeSheetDataAction.do", "startDate", "2026-11-09", "endDate", "2026-11-15",
				"projectID", String.valueOf(pj), "taskName", "提交" + pj, "taskID", "", "workItemID", "").trim());
		String task = queryOne("select taskid from tk_baseinfo where projectid=?", pj);
		post("/timesheet/saveTimeSheetDataAction.do", "startDate", "2026-11-09", "endDate", "2026-11-15", "type", "0",
				"para", "3{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0,0{split}0," + pj + ",," + task);
		String ts = queryOne("select timesheetid from wk_timesheet where taskid=?", task);
		postBody("/mywork/submitTimeSheetAction.do?startDate=2026-11-09&endDate=2026-11-15", "<Root><Tasks><Task RowId=\"" + task + "_" + pj + "_" + ts
				+ "\" Complete=\"40\" Remain=\"6\" Remark=\"联调\"><Normal Value=\"3\"/><Over Value=\"2\"/></Task></Tasks></Root>");
		assertEquals("40", queryOne("select completepercent from wk_timesheet where timesheetid=?", ts));
		assertEquals("联调", queryOne("select remark from wk_timesheet where timesheetid=?", ts));
		assertEquals("5", queryOne("select sum(manhour)+sum(manovertime) from wk_timesheetdetail where timesheetid=?", ts));
	}

	/** POST of a raw XML body (GBK), as the task tree sends it. */
	private static String postBody(String path, String body) throws Exception {
		return postBody(path, "text/xml", body);
	}
}
