package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.WebTestCase;

/**
 * Standard report centre: one project weekly report (cover, project, milestones, deliverables, open
 * work items, the week's summary) and its save; the yearly schedule report of a report's projects.
 */
public class PjWeekAndScheduleReportTest extends WebTestCase {

	public void testWeekReportShownAndSaved() throws Exception {
		exec("insert into std_rpt_cover(rptid, projecttype, rpttype, rptcode, startdate, enddate, createdate, taskother) "
				+ "values (930101, '930100', '周报', 'WK-9301', date'2026-03-09', date'2026-03-15', date'2026-03-16', '另有培训')");
		exec("insert into std_rpt_pjinfo(rptid, projectid, projectname, projectcode, pm, department) values (930101, 930100, '周报项目', 'P9301', '张经理', '研发部')");
		exec("insert into std_rpt_milestone(rptid, projectid, id, name, plandate, statname, statcolor, remark) values "
				+ "(930101, 930100, 930111, '需求评审', date'2026-03-20', 'N', 'G', ''), (930101, 930100, 930112, '设计完成', date'2026-03-10', 'Y', 'R', '')");
		exec("insert into std_rpt_delivery(rptid, projectid, id, name, plandate) values (930101, 930100, 930121, '需求说明书', date'2026-03-12')");
		exec("insert into std_rpt_workitem(rptid, projectid, worktype, worktypename, name, code) values "
				+ "(930101, 930100, '2', '风险', '人手不足', 'R1'), (930101, 930100, '1', '问题', '接口未定', 'Q1')");
		exec("insert into pj_weeksumarize(projectid, startdate, enddate, remark, indicatorvalue) values (930100, date'2026-03-09', date'2026-03-15', '进展顺利', 2)");
		login();

		String r = get("/cmmi/stdReport/pjWeekReportAction.do?rptID=930101");
		assertTrue(r, r.contains("<th>rptcode</th><td>WK-9301</td>") && r.contains("<th>projectname</th><td>周报项目</td>")
				&& r.contains("<th>taskother</th><td>另有培训</td>"));
		assertTrue(r, r.contains("<th>remark</th><td>进展顺利</td>"));
		// milestones in planned order, deliverables, work items by type
		assertTrue(r, r.indexOf("设计完成") > 0 && r.indexOf("需求评审") > r.indexOf("设计完成") && r.contains("需求说明书"));
		assertTrue(r, r.indexOf("接口未定") > 0 && r.indexOf("人手不足") > r.indexOf("接口未定"));

		// the page saves edited cells as "table-id_column" and the report code
		r = post("/cmmi/stdReport/pjWeekReportAction.do", "themethod", "update", "rptid", "930101", "rptcode", "WK-9301b",
				"milestone-930111_remark", "客户延期", "delivery-930121_analysis", "已提交");
		assertEquals("保存成功！", r.trim());
		assertEquals("WK-9301b", queryOne("select rptcode from std_rpt_cover where rptid=930101"));
		assertEquals("客户延期", queryOne("select remark from std_rpt_milestone where id=930111"));
		assertNull(queryOne("select remark from std_rpt_milestone where id=930112"));
		assertEquals("已提交", queryOne("select analysis from std_rpt_delivery where id=930121"));

		// the report id is read as a number
		r = get("/cmmi/stdReport/pjWeekReportAction.do?rptID=abc");
		assertTrue(r, r.contains("<div id=\"errorMessage\">调用异常信息!For input string: \"abc\"</div>"));
	}

	public void testWeekReportGeneratedForProject() throws Exception {
		addProject(930300, "生成周报", "P9303");
		// written as the phase screen writes them, with who changed them (the daily reminder job reads it as a number)
		exec("insert into pj_phase(phaseid, projectid, phasename, phaseorstep, delflag, planstartdate, planenddate, modifyperson) values "
				+ "(930301, 930300, '开发', 0, 0, date'2026-03-02', date'2026-06-30', 1), (930302, 930300, '上线', 3, 0, date'2026-06-30', date'2026-06-30', 1)");
		login();
		// the project's weekly report: project row, its traits and roles (none configured), then the schedule
		// pass (its thresholds read as "select maxvalue ...", which the translator quotes): the phases' span and the milestone
		post("/wbs/ajaxPjReportAction.do", "projectID", "930300");
		assertEquals("生成周报", queryOne("select projectname from std_rpt_pjinfo where projectid=930300"));
		assertEquals("周报", queryOne("select rpttype from std_rpt_cover where projecttype='930300'"));
		assertNotNull(queryOne("select rptid from std_rpt_pjrole where projectid=930300"));
		assertEquals("2026-03-02 2026-06-30", queryOne("select concat_ws(' ', date(planstartdate), date(planenddate)) from std_rpt_schd where projectid=930300"));
		assertEquals("上线", queryOne("select name from std_rpt_milestone where projectid=930300"));
		// generated again in the same week, it replaces the first one (keeping the task view's notes)
		post("/wbs/ajaxPjReportAction.do", "projectID", "930300");
		assertEquals("1", queryOne("select count(*) from std_rpt_pjinfo where projectid=930300"));
	}

	/** Generated again in the same week, the report's hours per member replace the first run's (3 and 1, once); the week's hours leave out a day a month ago. */
	public void testWeekReportGeneratedAgainKeepsOneTimesheetRow() throws Exception {
		addProject(930400, "工时周报", "P9304");
		exec("insert into wk_timesheet(timesheetid, projectid, taskid, userid, delflag) values (930401, 930400, 930402, 1, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, manovertime, submitstate, approvalstate, timesheetdate, delflag) "
				+ "values (930403, 930401, 3, 1, 1, 1, curdate(), 0), (930404, 930401, 4, 0, 1, 1, curdate() - interval 30 day, 0)");
		login();
		try {
			post("/wbs/ajaxPjReportAction.do", "projectID", "930400");
			post("/wbs/ajaxPjReportAction.do", "projectID", "930400");
			assertEquals("1 3 1", queryOne("select concat_ws(' ', count(*), sum(manhour), sum(manovertime)) from std_rpt_pj_timesheet where projectid=930400"));
			assertEquals("8 4 3", queryOne("select concat_ws(' ', happenedallworkload, weekallworkload, weekworkload) from std_rpt_pjinfo where projectid=930400"));
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid=930401");
			exec("delete from wk_timesheet where timesheetid=930401");
		}
	}

	/** With weeks starting on Sunday the report's week is the configured one: it starts on the last Sunday and counts that day's hours. */
	public void testWeekReportFollowsTheConfiguredFirstDay() throws Exception {
		addProject(930450, "周日周报", "P93045");
		exec("insert into wk_timesheet(timesheetid, projectid, taskid, userid, delflag) values (930451, 930450, 930452, 1, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, manovertime, submitstate, approvalstate, timesheetdate, delflag) "
				+ "values (930453, 930451, 3, 0, 1, 1, curdate() - interval dayofweek(curdate()) - 1 day, 0)");
		login();
		String set = "/system/commonset/saveCommonsetAction.do";
		String[] was = queryOne("select concat_ws(',', hoursofday, hourofweek, dayofmonth, resfeerate, startdayofweek) from cfg_system").split(",");
		try {
			post(set, "hoursofday", was[0], "hourofweek", was[1], "dayofmonth", was[2], "resfeerate", was[3], "startdayofweek", "0");
			post("/wbs/ajaxPjReportAction.do", "projectID", "930450");
			assertEquals("1", queryOne("select count(*) from std_rpt_cover where projecttype='930450' and startdate = curdate() - interval dayofweek(curdate()) - 1 day"));
			assertEquals("3", queryOne("select sum(manhour) from std_rpt_pj_timesheet where projectid=930450"));
		} finally {
			post(set, "hoursofday", was[0], "hourofweek", was[1], "dayofmonth", was[2], "resfeerate", was[3], "startdayofweek", was[4]);
			exec("delete from wk_timesheetdetail where timesheetid=930451");
			exec("delete from wk_timesheet where timesheetid=930451");
		}
	}

	/** The code given to a week's report on its screen stays when the week's report is generated again. */
	public void testWeekReportGeneratedAgainKeepsItsCode() throws Exception {
		addProject(930500, "编号周报", "P9305");
		login();
		post("/wbs/ajaxPjReportAction.do", "projectID", "930500");
		String rpt = queryOne("select rptid from std_rpt_cover where projecttype='930500'");
		post("/cmmi/stdReport/pjWeekReportAction.do", "themethod", "update", "rptid", rpt, "rptcode", "WK-9305");
		post("/wbs/ajaxPjReportAction.do", "projectID", "930500");
		String r = get("/cmmi/stdReport/getReportListAction.do?reportType=week&projectID=930500");
		assertFalse(r, r.contains("<th>rptID</th><td>" + rpt + "</td>"));
		assertTrue(r, r.contains("<th>rptCode</th><td>WK-9305</td>"));
	}

	public void testScheduleReport() throws Exception {
		exec("insert into std_rpt_pjinfo(rptid, projectid, projectname, projectcode, pm, department) values "
				+ "(930201, 930210, '进度一', 'S1', '王一', '一部'), (930201, 930220, '进度二', 'S2', '李二', '二部')");
		exec("insert into std_rpt_schd(rptid, projectid, planstartdate, planenddate) values "
				+ "(930201, 930210, date'2026-01-05', date'2026-06-30'), (930201, 930220, date'2026-02-01', date'2026-09-30')");
		exec("insert into std_rpt_milestone(rptid, projectid, id, name, plandate, actualdate, statname, statcolor) values "
				+ "(930201, 930210, 930211, '一验收', date'2026-06-20', null, 'Y', 'R'), "
				+ "(930201, 930220, 930221, '二设计', date'2026-03-01', date'2026-03-05', 'Y', 'G'), "
				+ "(930201, 930220, 930222, '二上线', date'2026-09-01', null, 'N', '')");
		login();

		String r = get("/cmmi/stdReport/getScheduleReportAction.do?rptID=930201&year=2026");
		assertTrue(r, r.contains("<td id=\"year\">2026</td>") && r.contains("&lt;Start&gt;2026-01-01&lt;/Start&gt;"));
		assertTrue(r, r.contains("&lt;Data&gt;进度一|S1|一部|王一&lt;/Data&gt;&lt;Chart Start=\"2026-01-05\" Finish=\"2026-06-30\" Type=\"1\"/&gt;"));
		// a late milestone (red) is type 2, one done (green) type 4 at its actual date, one not reached type 5
		assertTrue(r, r.contains("Type=\"2\" Des=\"一验收|2026-06-20|\""));
		assertTrue(r, r.contains("Start=\"2026-03-05\" Finish=\"2026-03-05\" Type=\"4\" Des=\"二设计|2026-03-05|2026-03-05\""));
		assertTrue(r, r.contains("Type=\"5\" Des=\"二上线|2026-09-01|\""));
		// one row a project, by name
		assertTrue(r, r.indexOf("进度一") < r.indexOf("进度二"));
	}
}
