package com.galnevia.web.action.wbs.project.summary;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * A project's summary page, its indicators and the indicator descriptions (ProjectSummaryService).
 */
public class ProjectSummaryTest extends ProjectTestCase {

	public void testSummaryIndicatorsAndDescription() throws Exception {
		long p = newProject("概要项目");
		exec("insert into indicator_rpt(objecttype,objectid,description1,description3) values(1,?,'进度按计划','风险可控')", p);

		String page = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
		assertTrue(page, page.contains("id=\"projectName\">概要项目<") && page.contains("项目经理"));
		page = get("/wbs/project/summary/projectIndicatorAction.do?projectID=" + p);
		assertTrue(page, page.contains("成功查询") && page.contains("id=\"indicatormode\">1<"));
		page = post("/wbs/project/summary/projectIndicatorAction.do", "projectID", String.valueOf(p), "action", "saveIndicator", "SCHEDULEINDICATOR", "1");
		assertTrue(page, page.contains("成功保存") && page.contains("id=\"indicatormode\">1<"));
		// the row saved from this partial input would stop the project lists of later tests
		exec("delete from pj_indicatorinfo where projectid=?", p);
		page = get("/wbs/project/summary/getSummaryDescriptionAction.do?type=s2&projectID=" + p);
		assertTrue(page, page.contains("风险可控&lt;br&gt;") && !page.contains("进度按计划"));
		page = get("/wbs/project/summary/getProjectMsgListAction.do?projectID=" + p);
		assertTrue(page, page.contains("成功查询0条记录"));
	}

	/** The indicator page offers each of its four lights by the codes the lights are read by: 0 正常, 1 警告, 2 危险. */
	public void testIndicatorChoicesAreOffered() throws Exception {
		long p = newProject("指标选项项目");
		try {
			String page = get("/wbs/project/summary/projectIndicatorAction.do?projectID=" + p);
			for (String t : new String[] { "SCHEDULE", "COST", "BENEFIT", "RISK" })
				assertTrue(page, page.contains("<th>name</th><td>正常</td></tr><tr><th>paratypename</th><td>PJ_" + t + "_INDICATOR</td></tr><tr><th>value</th><td>0</td>")
						&& page.contains("<th>name</th><td>危险</td></tr><tr><th>paratypename</th><td>PJ_" + t + "_INDICATOR</td></tr><tr><th>value</th><td>2</td>"));
		} finally {
			exec("delete from wbs_calendar where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** Each light of the summary is named after the sort the administrator put in its slot: 进度 (1) and 风险 (8). */
	public void testLightsNamedAfterTheChosenSorts() throws Exception {
		long p = newProject("指示灯项目");
		exec("insert into pj_indicatorinfo(projectid,scheduleindicator,costindicator,benefitindicator,riskindicator,delflag) values(?,0,1,2,0,0)", p);
		try {
			post("/system/indicator/updateSysIndicatorAction.do", "indicator1", "1", "indicator2", "8", "indicator3", "4", "indicator4", "16",
					"indicator5", "0", "indicator6", "0", "indicator7", "0", "indicator8", "0");
			String page = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
			assertTrue(page, page.contains("<th>sortname</th><td>进度</td></tr><tr><th>sorttype</th><td>1</td>")
					&& page.contains("<th>sortname</th><td>风险</td></tr><tr><th>sorttype</th><td>8</td>"));
		} finally {
			exec("delete from pj_indicatorinfo where projectid=?", p);
			exec("update sys_indicator_cfg set indicator1=0, indicator2=0, indicator3=0, indicator4=0");
		}
	}

	/**
	 * 概要的计划完成(PV)条按当日所在的会计期间累计：会计日历删除后按季重建(会计年 Y+1 自 Y-01-01 起)，
	 * 当月一项与明年同月一项等量的任务，PV 为 50%；已删除日历的当月期间不算。
	 */
	public void testPlannedValueBarTakesTodaysPeriodFromTheLiveCalendar() throws Exception {
		String live = queryOne("select group_concat(fiscalyearid) from cfg_fiscalyearpara where delflag=0");
		String max = queryOne("select max(fiscalyearid) from cfg_fiscalyearpara");
		java.util.Calendar now = java.util.Calendar.getInstance();
		int y = now.get(java.util.Calendar.YEAR);
		String m = String.format("-%02d-", now.get(java.util.Calendar.MONTH) + 1);
		long p = newProject("计划完成项目");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,timesheetflag,delflag)"
				+ " values(?,?,'t1',?,?,1920,0,0)", newId("taskid"), p, y + m + "01 08:00:00", y + m + "28 17:00:00");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,timesheetflag,delflag)"
				+ " values(?,?,'t2',?,?,1920,0,0)", newId("taskid"), p, (y + 1) + m + "01 08:00:00", (y + 1) + m + "28 17:00:00");
		try {
			get("/system/financecalendar/delFinanceCalendarAction.do");
			post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "12", "startyear", "" + y, "startday", y + "-01-01", "produceyear", "1");
			get("/system/financecalendar/delFinanceCalendarAction.do");
			post("/system/financecalendar/saveFinanceCalendarAction.do", "periodyear", "4", "startyear", "" + (y + 1), "startday", y + "-01-01", "produceyear", "1");
			String page = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
			assertTrue(page, page.contains("<th>pvXml</th><td>&lt;ColorBand leftmargin=\"0\" curVal=\"50.00\""));
		} finally {
			exec("delete from cfg_fiscalyearpara where fiscalyearid>?", max);
			exec("update cfg_fiscalyearpara set delflag=0 where find_in_set(fiscalyearid,?)>0", live);
			reloadParameters();
		}
	}

	/** The page counts the days the plan's end has moved from the baselined one: 10 after a baseline at 2026-06-30 and a new end of 2026-07-10. */
	public void testPlanEndDaysAgainstTheBaseline() throws Exception {
		long p = newProject("基准偏差项目");
		baseline(String.valueOf(p), "pj_baseinfo");
		exec("update pj_baseinfo set planenddate='2026-07-10' where projectid=?", p);
		String page = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
		assertTrue(page, page.contains("<th>firtdates</th><td>10</td>") && page.contains("<th>predates</th><td>10</td>"));
	}

	/**
	 * 项目跟踪里的任务摘要(getTaskSummaryInfo)交给任务跟踪服务所选任务的 id：项目的第二个任务显示其名称与工时。
	 */
	public void testTrackingTaskSummaryShowsTheChosenTask() throws Exception {
		long p = newProject("跟踪任务项目");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,timesheetflag,delflag)"
				+ " values(?,?,'设计',date'2026-02-02',date'2026-02-06',960,0,0)", newId("taskid"), p);
		long t = newId("taskid");
		exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,timesheetflag,delflag)"
				+ " values(?,?,'联调',date'2026-02-09',date'2026-02-13',2400,0,0)", t, p);
		String page = get("/wbs/projectSummary/projectSummaryActionNew.do?themethod=getTaskSummaryInfo&typeID=1&projectID=" + p + "&workItemID=" + t);
		assertTrue(page, page.contains("<th>taskname</th><td>联调</td>") && page.contains("<th>planworkload</th><td>40</td>"));
	}

	/** The page offers the project guides of the project's status: one for 4102 alone (the first status made gets 4102) is not offered at status 1. */
	public void testGuidesOfferedByTheProjectsStatus() throws Exception {
		long p = newProject("向导项目");
		String a = "/system/shortcut/insertGuideInfoAction.do", n = "向导" + p;
		post(a, "type", "0", "guideid", "0", "guidename", n + "a", "description", "d", "objtype", "1");
		post(a, "type", "0", "guideid", "0", "guidename", n + "b", "description", "d", "objtype", "1");
		a = "/system/shortcut/insertPjGuideInfoAction.do";
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", queryOne("select guideid from cfg_guide where guidename=?", n + "a"), "stat", "4102", "type", "1");
		post(a, "pjguideid", "0", "shortcuttype", "1", "shortcutid", queryOne("select guideid from cfg_guide where guidename=?", n + "b"), "stat", "1", "stat", "4102", "type", "1");
		String page = get("/wbs/project/summary/projectSummaryAction.do?typeID=1&projectID=" + p);
		assertTrue(page, page.contains("<td>" + n + "b</td>") && !page.contains("<td>" + n + "a</td>"));
	}

	/** A schedule indicator's description of 270 characters is saved whole; past 200 characters the save was refused. */
	public void testLongIndicatorDescriptionIsKept() throws Exception {
		login();
		long p = newProject("指标说明项目");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append("第").append(i).append("周进度偏差说明：接口联调推迟两天，已调配资源追回。");
		}
		try {
			String page = post("/wbs/project/summary/projectIndicatorAction.do", "projectID", String.valueOf(p), "action", "saveIndicator",
					"SCHEDULEINDICATOR", "1", "SCHEDULEDESCRIPTION", text.toString());
			assertTrue(page, page.contains("成功保存"));
			assertEquals(text.toString(), queryOne("select scheduledescription from pj_indicatorinfo where projectid=?", p));
		} finally {
			exec("delete from pj_indicatorinfo where projectid=?", p);
		}
	}

	/**
	 * A second save of a project's indicators updates the row of the first, which the indicator page shows: each save had added
	 * a row without a delete flag, which that page, the next save and the cost and benefit warnings never found.
	 */
	public void testSecondIndicatorSaveUpdatesTheShownRow() throws Exception {
		login();
		long p = newProject("指标再存项目");
		String a = "/wbs/project/summary/projectIndicatorAction.do";
		try {
			for (String d : new String[] { "接口推迟", "已追回" })
				post(a, "projectID", String.valueOf(p), "action", "saveIndicator", "SCHEDULEINDICATOR", "1", "SCHEDULEDESCRIPTION", d);
			assertEquals("1", queryOne("select count(*) from pj_indicatorinfo where projectid=?", p));
			String page = get(a + "?projectID=" + p);
			assertTrue(page, page.contains("<th>description</th><td>已追回</td>") && page.contains("<th>variance</th><td>0</td>"));
		} finally {
			exec("delete from pj_indicatorinfo where projectid=?", p);
		}
	}

	/** A manually kept indicator saved twice keeps one row, the second (its old row removed by a DELETE without FROM). */
	public void testIndicatorUpdateReplacesTheRowOfItsSort() throws Exception {
		login();
		long p = newProject("手工指标项目");
		for (String i : new String[] { "1", "2" })
			post("/wbs/project/summary/updateProjectIndicatorAction.do", "projectid", String.valueOf(p), "sorttype", "1", "variance", "5",
					"indicator", i, "description", "偏差" + i);
		assertEquals("1", queryOne("select count(*) from pj_indicator where projectid=? and sorttype=1", p));
		assertEquals("偏差2", queryOne("select description from pj_indicator where projectid=? and sorttype=1", p));
	}
}
