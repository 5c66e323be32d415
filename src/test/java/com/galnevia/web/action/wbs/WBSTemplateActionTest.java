package com.galnevia.web.action.wbs;

import com.galnevia.web.action.task.TaskWebTestCase;

/**
 * WBS templates: a template is made, its tasks are saved from the Gantt grid and scheduled over
 * work days, a dependency cycle is refused, and the template is imported into a project, where the
 * tasks are scheduled over the project's work calendar.
 */
public class WBSTemplateActionTest extends TaskWebTestCase {

	private static final String PATH = "/wbs/wBSTemplateAction.do";

	/** One Gantt grid row as the page sends it (dates yyyy-MM-dd, duration in days). */
	private static String row(String id, String name, String start, String end, String days, String pre) {
		return "{\"Id\":\"" + id + "\",\"Name\":\"" + name + "\",\"PercentDone\":\"0\",\"leaf\":true,\"StartDate\":\"" + start
				+ "\",\"EndDate\":\"" + end + "\",\"Duration\":\"" + days + "\",\"WorkLoad\":\"8\",\"BaselineStartDate\":\"\","
				+ "\"BaselineEndDate\":\"\",\"BaselineDuration\":\"\",\"BaselineWorkLoad\":\"\",\"RealStartDate\":\"\","
				+ "\"RealEndDate\":\"\",\"ResIds\":\"\",\"DependencyTask\":\"" + pre + "\",\"Option2\":\"\"}";
	}

	private String save(int template, String... rows) throws Exception {
		StringBuilder sb = new StringBuilder("{\"tasks\":[");
		for (int i = 0; i < rows.length; i++) sb.append(i > 0 ? "," : "").append(rows[i]);
		return post(PATH, "themethod", "saveTemplate", "projectid", String.valueOf(template), "codetype", "UTF-8",
				"tasks", sb.append("]}").toString());
	}

	private int newTemplate(String name) throws Exception {
		post(PATH, "themethod", "newTemplate", "name", name, "planstartdate", "2027-01-04", "planenddate", "2027-01-29",
				"description", "", "stat", "1");
		String id = queryOne("select max(projectid) from task_template where name = ?", name);
		assertNotNull(id);
		return Integer.parseInt(id);
	}

	private static String date(String table, int project, String column, int mspwbsid) throws Exception {
		return queryOne("select to_char(" + column + ", 'yyyy-mm-dd hh24:mi') from " + table
				+ " where delflag = 0 and projectid = ? and mspwbsid = ?", project, mspwbsid);
	}

	/** A template is renamed, switched off (the page sends the state it shows) and deleted with its tasks. */
	public void testRenameSwitchAndDeleteTemplate() throws Exception {
		login();
		int t = newTemplate("TplEdit");
		save(t, row("T_1", "Design", "2027-01-04", "2027-01-05", "2", ""));
		post(PATH, "themethod", "updateTT", "projectid", String.valueOf(t), "name", "TplEdited", "description", "改名后");
		post(PATH, "themethod", "changeTTStat", "projectid", String.valueOf(t), "stat", "1");
		assertEquals("TplEdited/改名后/0", queryOne("select name||'/'||description||'/'||stat from task_template where projectid=?", t));
		String one = get(PATH + "?themethod=loadSignleTT&projectid=" + t);
		assertTrue(one, one.contains("TplEdited"));
		post(PATH, "themethod", "delTemplate", "projectid", String.valueOf(t));
		assertEquals("0", queryOne("select (select count(*) from task_template where projectid=?)+(select count(*) from task_template_info where projectid=?) from dual", t, t));
	}

	public void testSavedTemplateTasksAreScheduledOverWorkDays() throws Exception {
		login();
		int t = newTemplate("TplSchedule");
		assertTrue(get(PATH + "?themethod=loadTTs").contains("TplSchedule"));
		// Design Thu-Fri; Build (two days) follows it, so it moves over the weekend to Mon-Tue.
		String r = save(t, row("T_1", "Design", "2027-01-07", "2027-01-08", "2", ""),
				row("T_2", "Build", "2027-01-04", "2027-01-05", "2", "T_1"));
		assertTrue(r, r.contains("\"success\":true"));
		assertEquals("2027-01-07 00:00", date("task_template_info", t, "planstartdate", 1));
		assertEquals("2027-01-11 00:00", date("task_template_info", t, "planstartdate", 2));
		assertEquals("2027-01-12 23:59", date("task_template_info", t, "planenddate", 2));
		assertEquals("960", queryOne("select planduration from task_template_info where projectid = ? and mspwbsid = 2", t));
		assertEquals("FS", queryOne("select taskrelation from task_template_relation where projectid = ? and pretaskid = 1 and posttaskid = 2", t));
		assertEquals("2027-01-12", queryOne("select to_char(planenddate, 'yyyy-mm-dd') from task_template where projectid = ?", t));
	}

	/** A saved template opens in the Gantt editor (loadTemplate) with its tasks, their scheduled dates and their finish-to-start link. */
	public void testSavedTemplateOpensWithItsTasksAndLink() throws Exception {
		login();
		int t = newTemplate("TplOpen");
		save(t, row("T_1", "Design", "2027-01-07", "2027-01-08", "2", ""), row("T_2", "Build", "2027-01-04", "2027-01-05", "2", "T_1"));
		String r = get(PATH + "?themethod=loadTemplate&projectid=" + t);
		// the editor numbers its rows by mspwbsid
		assertTrue(r, r.contains("\"Id\":\"1\",\"leaf\":true,\"Name\":\"Design\",\"PercentDone\":\"0.0\",\"StartDate\":\"2027-01-07 00:00:00\""));
		assertTrue(r, r.contains("\"Id\":\"2\",\"leaf\":true,\"Name\":\"Build\",\"PercentDone\":\"0.0\",\"StartDate\":\"2027-01-11 00:00:00\""));
		assertTrue(r, r.contains("\"dependencies\":[{\"From\":\"1\",\"To\":\"2\",\"Type\":\"2\""));
	}

	public void testDependencyCycleIsRefused() throws Exception {
		login();
		int t = newTemplate("TplCycle");
		String r = save(t, row("T_1", "Alpha", "2027-01-04", "2027-01-04", "1", "T_2"),
				row("T_2", "Beta", "2027-01-05", "2027-01-05", "1", "T_1"));
		assertTrue(r, r.contains("failMsgID:'-99'"));
		assertTrue(r, r.contains("存在循环任务关联"));
		assertTrue(r, r.contains("name:'Alpha'") && r.contains("name:'Beta'"));
		// the links are kept as entered, the dates stay unscheduled
		assertEquals("2", queryOne("select count(*) from task_template_relation where projectid = ?", t));
		assertEquals("2027-01-04 00:00", date("task_template_info", t, "planstartdate", 1));
	}

	public void testTemplateImportIsScheduledOverTheProjectCalendar() throws Exception {
		login();
		int t = newTemplate("TplImport");
		save(t, row("T_1", "Spec", "2027-01-04", "2027-01-04", "1", ""),
				row("T_2", "Code", "2027-01-05", "2027-01-06", "2", "T_1"));
		int p = newProject("ImportTarget", "2027-01-04", "2027-01-29");
		// Tuesday 5 January is a holiday in this project's calendar
		exec("insert into wbs_calendar(projectid, caldate, workflag, delflag) values(?, to_date('2027-01-05', 'yyyy-MM-dd'), 0, 0)", p);
		String r = post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t),
				"isFromTemplate", "false", "isTask", "false");
		assertEquals("{\"successful\":true}", r.trim());
		assertEquals("Spec", queryOne("select taskname from tk_baseinfo where projectid = ? and mspwbsid = 1", p));
		assertEquals("2027-01-04 00:00", date("tk_baseinfo", p, "planstartdate", 1));
		// Code's two template days (5-6 January) hold one work day here; it follows Spec after the holiday
		assertEquals("2027-01-06 00:00", date("tk_baseinfo", p, "planstartdate", 2));
		assertEquals("2027-01-06 23:59", date("tk_baseinfo", p, "planenddate", 2));
		assertEquals("480", queryOne("select planduration from tk_baseinfo where projectid = ? and mspwbsid = 2", p));
		assertEquals("1", queryOne("select count(*) from tk_taskrelation where projectid = ? and pretaskid = 1 and posttaskid = 2", p));
		// the imported tasks are open: the task lights computed after the import read the control state as a number
		assertEquals("2", queryOne("select count(*) from tk_baseinfo where projectid = ? and ctlstat = 0", p));
		// imported again right after Spec (pos 1), the template's tasks come between Spec and Code
		post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t),
				"isFromTemplate", "false", "isTask", "true", "pos", "1", "taskid", "1");
		assertEquals("Spec Spec Code Code", queryOne("select group_concat(taskname order by sequencekey separator ' ')"
				+ " from tk_baseinfo where projectid = ? and delflag = 0", p));
	}

	/** The import recomputes every task's light: two tasks forecast 11 days past an 8-day plan are both red at 137.5%, not just the first. */
	public void testImportLightsEveryLateTask() throws Exception {
		login();
		try {
			post("/system/indicator/updateIndicatorsConfigAction.do", "type", "task", "fcategory", "-1", "valueName", "31_1_1",
					"val_31_1_11", "10", "val_31_1_12", "20", "indic", "1", "indic0", "31_1_1");
			int t = newTemplate("TplLights");
			save(t, row("T_1", "Extra", "2027-01-04", "2027-01-04", "1", ""));
			int p = newProject("LightTarget", "2027-01-04", "2027-01-29");
			int a = newTask(p, 1, "LateA", "2027-01-04", "2027-01-11"), b = newTask(p, 2, "LateB", "2027-01-04", "2027-01-11");
			exec("update tk_baseinfo set forecastenddate = to_date('2027-01-22 23:59:59', 'yyyy-MM-dd HH24:mi:ss') where projectid = ?", p);
			post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t), "isFromTemplate", "false", "isTask", "false");
			assertEquals("2:137.5 2:137.5", queryOne("select group_concat(scheduleindicator||':'||schedulevariable order by id separator ' ')"
					+ " from pj_schedule_indicator where type = 1 and id in (?, ?)", a, b));
		} finally {
			exec("delete from obj_indicator_cfg where objecttype = 31 and category = -1");
		}
	}

	/** Importing reschedules the whole project, its own links included: start-to-start and finish-to-finish with lags in days. */
	public void testProjectLinksWithTypesAndLagsAreScheduled() throws Exception {
		login();
		int t = newTemplate("TplLinks");
		save(t, row("T_1", "Extra", "2027-01-04", "2027-01-04", "1", ""));
		int p = newProject("LinkTarget", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Frame", "2027-01-07", "2027-01-08");
		newTask(p, 2, "Walls", "2027-01-04", "2027-01-04");
		newTask(p, 3, "Roof", "2027-01-04", "2027-01-04");
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, ?, 1, ?, 2, 'SS', 2, 0)", p * 10, p, p, p);
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, ?, 1, ?, 3, 'FF', 1, 0)", p * 10 + 1, p, p, p);
		post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t),
				"isFromTemplate", "false", "isTask", "false");
		assertEquals("Extra", queryOne("select taskname from tk_baseinfo where projectid = ? and mspwbsid = 4", p));
		// Walls start two work days after Frame starts (Thursday): Monday
		assertEquals("2027-01-11 00:00", date("tk_baseinfo", p, "planstartdate", 2));
		// Roof finishes one work day after Frame finishes (Friday): Monday, and it lasts one day
		assertEquals("2027-01-11 00:00", date("tk_baseinfo", p, "planstartdate", 3));
		assertEquals("2027-01-11 23:59", date("tk_baseinfo", p, "planenddate", 3));
	}
	/** A start-to-start link from a summary follows the summary's start, the first start of its children. */
	public void testStartLinkFromASummaryFollowsItsFirstChild() throws Exception {
		login();
		int t = newTemplate("TplSummaryLink");
		save(t, row("T_1", "Extra", "2027-01-04", "2027-01-04", "1", ""));
		int p = newProject("SummaryLinkTarget", "2027-01-04", "2027-01-29");
		int sum = newTask(p, 1, "Phase", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set metatype = 4 where taskid = ?", sum);
		exec("update tk_baseinfo set parenttaskid = ? where taskid in (?, ?)", sum, newTask(p, 2, "Early", "2027-01-04", "2027-01-05"),
				newTask(p, 3, "Late", "2027-01-06", "2027-01-08"));
		newTask(p, 4, "Follower", "2027-01-11", "2027-01-11");
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, ?, 1, ?, 4, 'SS', 1, 0)", p * 10, p, p, p);
		post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t),
				"isFromTemplate", "false", "isTask", "false");
		// Phase starts Monday with Early, so Follower starts one work day later: Tuesday
		assertEquals("2027-01-04 00:00", date("tk_baseinfo", p, "planstartdate", 1));
		assertEquals("2027-01-05 00:00", date("tk_baseinfo", p, "planstartdate", 4));
	}

	/** A summary that follows a task moves back to it with its children, as a plain task that follows it does. */
	public void testSummaryFollowingATaskMovesWithItsChildren() throws Exception {
		login();
		int t = newTemplate("TplSummaryFollows");
		save(t, row("T_1", "Extra", "2027-01-04", "2027-01-04", "1", ""));
		int p = newProject("SummaryFollowsTarget", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Spec", "2027-01-04", "2027-01-05");
		int sum = newTask(p, 2, "Phase", "2027-01-11", "2027-01-11");
		exec("update tk_baseinfo set metatype = 4 where taskid = ?", sum);
		exec("update tk_baseinfo set parenttaskid = ? where taskid = ?", sum, newTask(p, 3, "Child", "2027-01-11", "2027-01-11"));
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, ?, 1, ?, 2, 'FS', 0, 0)", p * 10, p, p, p);
		post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", String.valueOf(t),
				"isFromTemplate", "false", "isTask", "false");
		// Spec finishes Tuesday: Phase and its child start Wednesday
		assertEquals("2027-01-06 00:00", date("tk_baseinfo", p, "planstartdate", 3));
		assertEquals("2027-01-06 00:00", date("tk_baseinfo", p, "planstartdate", 2));
	}

	/** A template imported into another template brings its tasks and its virtual resources along. */
	public void testTemplateIntoTemplateCarriesVirtualResources() throws Exception {
		login();
		int a = newTemplate("TplSource");
		save(a, row("T_1", "Plan", "2027-01-04", "2027-01-04", "1", ""), row("T_2", "Check", "2027-01-05", "2027-01-05", "1", "T_1"));
		int b = newTemplate("TplTarget");
		try {
			post("/wbs/virtual/virtualResourceAction.do", "projectID", String.valueOf(a), "event", "add", "name", "TplTester", "restypeid", "1");
			post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(b), "templateid", String.valueOf(a),
					"isFromTemplate", "true", "isTask", "false");
			assertEquals("2", queryOne("select count(*) from task_template_info where projectid = ?", b));
			assertEquals("TplTester", queryOne("select u.username from task_template_pj_assignment a, org_userinfo u"
					+ " where a.projectid = ? and u.userid = a.userid", b));
		} finally {
			exec("delete from task_template_pj_assignment where projectid in (?, ?)", a, b);
			exec("delete from org_userinfo where username = 'TplTester'");
		}
	}

	/**
	 * A resource's planned work on a task is imported with the template: the template's assignments are looked up by
	 * the task's id and the template's resource (they were looked up by the assignment's own id and the copied resource,
	 * found nothing and were written with no work).
	 */
	public void testImportedAssignmentKeepsItsWork() throws Exception {
		login();
		int a = newTemplate("TplWorkSource");
		int b = newTemplate("TplWorkTarget");
		try {
			post("/wbs/virtual/virtualResourceAction.do", "projectID", String.valueOf(a), "event", "add", "name", "TplWorker", "restypeid", "1");
			String res = queryOne("select userid from org_userinfo where username = 'TplWorker'");
			save(a, row("T_1", "Plan", "2027-01-04", "2027-01-05", "2", "").replace("\"ResIds\":\"\"", "\"ResIds\":\"" + res + "#50\""));
			post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(b), "templateid", String.valueOf(a),
					"isFromTemplate", "true", "isTask", "false");
			assertEquals(queryOne("select workinbudget from task_template_assignment where projectid = ?", a),
					queryOne("select workinbudget from task_template_assignment where projectid = ?", b));
		} finally {
			exec("delete from task_template_assignment where projectid in (?, ?)", a, b);
			exec("delete from task_template_pj_assignment where projectid in (?, ?)", a, b);
			exec("delete from org_userinfo where username = 'TplWorker'");
		}
	}

	/**
	 * A template saved from a project keeps the project's task ids, so a second template saved from it holds the same
	 * ids: a resource assigned in one of them comes into a project once (its assignment was joined with both
	 * templates' tasks and imported twice).
	 */
	public void testAssignmentOfATemplateSavedTwiceFromAProjectIsImportedOnce() throws Exception {
		login();
		int src = newProject("TwiceSource", "2027-01-04", "2027-01-29");
		newTask(src, 1, "Only", "2027-01-04", "2027-01-05");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			post(PATH, "themethod", "newTemplate", "name", "TplTwice" + i, "planstartdate", "2027-01-04", "planenddate", "2027-01-29",
					"description", "", "stat", "1", "isFromPj", "1", "sourcePjId", String.valueOf(src));
			ids[i] = queryOne("select max(projectid) from task_template where name = ?", "TplTwice" + i);
		}
		int a = Integer.parseInt(ids[0]);
		try {
			post("/wbs/virtual/virtualResourceAction.do", "projectID", ids[0], "event", "add", "name", "TplTwiceRes", "restypeid", "1");
			String res = queryOne("select userid from org_userinfo where username = 'TplTwiceRes'");
			save(a, row("1", "Only", "2027-01-04", "2027-01-05", "2", "").replace("\"ResIds\":\"\"", "\"ResIds\":\"" + res + "#100\""));
			int p = newProject("TwiceTarget", "2027-02-01", "2027-02-26");
			post(PATH, "themethod", "importTemplate", "projectid", String.valueOf(p), "templateid", ids[0],
					"isFromTemplate", "false", "isTask", "false");
			assertEquals("480", queryOne("select sum(workinbudget) from tk_assignment where projectid = ?", p));
		} finally {
			exec("delete from task_template_assignment where projectid = ?", a);
			exec("delete from task_template_pj_assignment where projectid = ?", a);
			exec("delete from tk_assignment where projectid in (select projectid from pj_baseinfo where projectname = 'TwiceTarget')");
			exec("delete from pj_assignment where projectid in (select projectid from pj_baseinfo where projectname = 'TwiceTarget')");
			exec("delete from org_userinfo where username = 'TplTwiceRes'");
		}
	}
}
