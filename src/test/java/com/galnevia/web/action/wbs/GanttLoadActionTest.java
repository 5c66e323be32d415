package com.galnevia.web.action.wbs;

import com.galnevia.web.action.task.TaskWebTestCase;

/**
 * The Gantt page of a project: its task data (tasks, assignments, resources, links), row numbers
 * and baselines, the task tree beside it and a task's own page.
 */
public class GanttLoadActionTest extends TaskWebTestCase {

	public void testGanttDataTaskTreeAndTaskPage() throws Exception {
		login();
		int p = newProject("GanttProject", "2027-01-04", "2027-01-29");
		String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
		assertTrue(json, json.startsWith("{\"tasks\":[],\"assignments\":[],\"resources\":[],\"dependencies\":[]"));
		assertTrue(json, json.contains("icon_addzy.gif"));

		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		int build = newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		// the Gantt numbers its rows by mspwbsid; the real task id is asked for by that number
		assertEquals(String.valueOf(build), get("/wbs/ganttLoadAction.do?themethod=getRealTaskId&projectId=" + p + "&taskId=2"));
		assertEquals("[{\"text\":\"当前\",\"version\":0}]", get("/wbs/ganttLoadAction.do?themethod=LoadBases&objId=" + p + "&type=1"));
		String tree = get("/task/getTasksJsonAction.do?taskID=" + design + "&node_id=0&projectID=" + p);
		assertTrue(tree, tree.contains("{\"text\":\"Design\",\"id\":\"1\",\"leaf\":true"));
		assertTrue(tree, tree.contains("{\"text\":\"Build\",\"id\":\"2\",\"leaf\":true"));

		String page = get("/task/initTaskAction.do?taskID=" + design + "&projectID=" + p);
		assertTrue(page, page.contains("Design"));
		assertTrue(page, page.contains("2027-01-05 23:59:59"));

		// plan (type 0) as the base against the forecast (type 1): the plan stays the task's dates, the forecast is the baseline
		exec("update tk_baseinfo set forecaststartdate='2027-01-11' where taskid=?", design);
		json = get("/wbs/ganttLoadAction.do?themethod=loadCompareGanttDataByType&projectId=" + p + "&taskId=0&i1=0@@1&i2=0@@0");
		assertTrue(json, json.contains("\"StartDate\":\"2027-01-04") && json.contains("\"BaselineStartDate\":\"2027-01-11"));

		// without themethod the action answers with its failure reply
		String r = get("/wbs/ganttLoadAction.do?projectId=" + p);
		assertTrue(r, r.startsWith("{\"success\":false,\"failMsg\":\"未知的错误信息!"));
	}

	/** The task name column's width is the first value of dictionary 2502, which the dictionary screen fills (0 without one). */
	public void testTaskNameWidthIsSetOnTheDictionaryScreen() throws Exception {
		login();
		assertEquals("{\"width\":0}", get("/wbs/ganttLoadAction.do?themethod=getTaskNameWidth").trim());
		assertTrue(post("/system/paramanager/getParaListAction.do").contains("甘特图任务名称列宽-2502;"));
		try {
			post("/system/paramanager/updateParaAction.do", "ID", "2502", "paraID", "-1000", "paraName", "列宽", "paraValue", "240");
			assertEquals("{\"width\":240}", get("/wbs/ganttLoadAction.do?themethod=getTaskNameWidth").trim());
		} finally {
			exec("delete from cfg_dictionarypara where paratypename='WBS_GANTT_NAMEWIDTH'");
			reloadParameters();
		}
	}

	/**
	 * A milestone that scheduling set on its predecessor's finish (Friday 23:59:59) keeps that day
	 * when its link is gone and the plan is scheduled again (here by saving the project's calendar).
	 */
	public void testMilestoneKeepsItsDayWhenRescheduledWithoutItsLink() throws Exception {
		login();
		int p = newProject("MilestoneProject", "2027-02-01", "2027-02-26");
		int build = newTask(p, 1, "Build", "2027-02-01", "2027-02-05");
		exec("update tk_baseinfo set completepercent=1, actualstartdate=planstartdate, actualenddate=planenddate where taskid=?", build);
		int done = newTask(p, 2, "Done", "2027-02-01", "2027-02-01");
		exec("update tk_baseinfo set planenddate=planstartdate, planduration=0, planworkload=0, forecastenddate=forecaststartdate,"
				+ " forecastduration=0, forecastworkload=0 where taskid=?", done);
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, postprojectid, pretaskid, posttaskid, taskrelation,"
				+ " bufferdays, relatetype, delflag) select nvl(max(taskrelationid), 0) + 1, ?, ?, ?, 1, 2, 'FS', 0, 0, 0 from tk_taskrelation", p, p, p);
		String milestone = "select planstartdate || ' ' || planenddate from tk_baseinfo where taskid=?";
		try {
			post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(p), "codetype", "UTF-8", "citems", "[]");
			assertEquals("2027-02-05 23:59:59 2027-02-05 23:59:59", queryOne(milestone, done));
			assertEquals("2", queryOne("select taskstatus from tk_baseinfo where taskid=?", build));
			exec("delete from tk_taskrelation where projectid=?", p);
			String r = post("/system/workCalendarAction.do", "themethod", "saveCalItems", "projectID", String.valueOf(p), "codetype", "UTF-8", "citems", "[]");
			assertEquals("{\"success\":true}", r.trim());
			assertEquals("2027-02-05 23:59:59 2027-02-05 23:59:59", queryOne(milestone, done));
		} finally {
			exec("delete from tk_taskrelation where projectid=?", p);
			exec("delete from tk_baseinfo where projectid=?", p);
			exec("delete from pj_indicator_msg where projectid=?", p);
			exec("delete from pj_indicator_view where projectid=?", p);
			exec("delete from pj_baseinfo where projectid=?", p);
		}
	}

	/** The Gantt editor loads a project's tasks and their link, and saves a task renamed in it. */
	public void testGanttLoadsAndSavesTheTasks() throws Exception {
		login();
		int p = newProject("GanttSave", "2027-01-04", "2027-01-29");
		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		exec("insert into tk_taskrelation(taskrelationid, projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, ?, 1, ?, 2, 'FS', 0, 0)", design, p, p, p);
		String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
		assertTrue(json, json.contains("\"Name\":\"Design\"") && json.contains("{\"From\":\"1\",\"To\":\"2\""));
		String r = post("/wbs/ganttLoadAction.do", "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", "0", "codetype", "UTF-8",
				"tasks", java.net.URLEncoder.encode(json.replace("\"Name\":\"Design\"", "\"Name\":\"Design 2\""), "UTF-8"));
		assertTrue(r, r.contains("\"success\":true"));
		assertEquals("Design 2", queryOne("select taskname from tk_baseinfo where taskid = ?", design));
	}

	/** A task name with a backslash and a line break loads as it is stored (the JSON is built by hand). */
	public void testGanttLoadsATaskNameWithBackslashAndLineBreak() throws Exception {
		login();
		int p = newProject("GanttName", "2027-01-04", "2027-01-29");
		newTask(p, 1, "C:\\plans\nDesign", "2027-01-04", "2027-01-05");
		String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
		assertEquals(json, "C:\\plans\nDesign", net.sf.json.JSONObject.fromObject(json).getJSONArray("tasks").getJSONObject(0).getString("Name"));
	}

	/**
	 * A task added on the page comes with a "T_" id and the fields of a loaded row; its links are the
	 * predecessors in DependencyTask. Saved, it is written after Build and scheduled after it (Monday).
	 * Saved over someone else's later change (the merge), a second new task still lands last.
	 */
	public void testGanttSaveAddsTaskAfterItsPredecessor() throws Exception {
		login();
		int p = newProject("GanttAdd", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		String row = "{\"Id\":\"T_%d\",\"leaf\":true,\"Name\":\"%s\",\"PercentDone\":\"0\",\"StartDate\":\"2027-01-04 00:00:00\","
				+ "\"EndDate\":\"2027-01-06 00:00:00\",\"Duration\":\"2\",\"WorkLoad\":\"16\",\"BaselineStartDate\":\"\",\"BaselineEndDate\":\"\","
				+ "\"BaselineDuration\":\"\",\"BaselineWorkLoad\":\"\",\"RealStartDate\":\"\",\"RealEndDate\":\"\",\"DependencyTask\":\"%s\",\"ResIds\":\"\"}";
		String task = "select wbscode || ' ' || planstartdate || ' ' || planenddate from tk_baseinfo where projectid=? and taskname=?";
		try {
			String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
			String r = post("/wbs/ganttLoadAction.do", "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", "0", "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(json.replace("],\"assignments\"", "," + String.format(row, 1, "Test", "2") + "],\"assignments\""), "UTF-8"));
			assertTrue(r, r.contains("\"success\":true"));
			assertEquals("3 2027-01-11 00:00:00 2027-01-12 23:59:59", queryOne(task, p, "Test"));
			assertEquals("1", queryOne("select count(*) from tk_taskrelation where projectid=? and pretaskid=2 and posttaskid=3 and taskrelation='FS'", p));

			json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
			exec("update tk_baseinfo set modifydate=sysdate() + interval 1 minute where projectid=? and mspwbsid=1", p);
			post("/wbs/ganttLoadAction.do", "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", "0", "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(json.replace("],\"assignments\"", "," + String.format(row, 1, "Last", "") + "],\"assignments\""), "UTF-8"));
			assertEquals("4 2027-01-04 00:00:00 2027-01-05 23:59:59", queryOne(task, p, "Last"));
		} finally {
			for (String t : new String[] { "tk_taskrelation", "tk_baseinfo", "pj_indicator_msg", "pj_indicator_view", "pj_baseinfo" }) {
				exec("delete from " + t + " where projectid=?", p);
			}
		}
	}

	/** A task someone else added after the Gantt was loaded stays when the loaded plan is saved (the merge). */
	public void testGanttSaveKeepsATaskAddedMeanwhile() throws Exception {
		login();
		int p = newProject("GanttMerge", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		try {
			String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
			int theirs = newTask(p, 2, "Theirs", "2027-01-06", "2027-01-08");
			exec("update tk_baseinfo set modifydate=sysdate() + interval 1 minute where taskid=?", theirs);
			String r = post("/wbs/ganttLoadAction.do", "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", "0", "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(json.replace("\"Name\":\"Design\"", "\"Name\":\"Design 2\""), "UTF-8"));
			assertTrue(r, r.contains("\"success\":true"));
			assertEquals("Design 2,Theirs", queryOne("select group_concat(taskname order by wbscode) from tk_baseinfo where projectid=? and delflag=0", p));
		} finally {
			for (String t : new String[] { "tk_taskrelation", "tk_baseinfo", "pj_indicator_msg", "pj_indicator_view", "pj_baseinfo" }) {
				exec("delete from " + t + " where projectid=?", p);
			}
		}
	}

	/**
	 * The Gantt of one task's subtree saves in two posts: saveTasks takes the opened task's children
	 * (one renamed, one added under it), saveRootTasks the opened task itself; the rest of the plan
	 * stays. A link cycle among the children is refused with the scheduler's message.
	 */
	public void testGanttSavesOneTasksSubtree() throws Exception {
		login();
		int p = newProject("GanttSubtree", "2027-01-04", "2027-01-29");
		int parent = newTask(p, 1, "Parent", "2027-01-04", "2027-01-08");
		int a = newTask(p, 2, "ChildA", "2027-01-04", "2027-01-05"), b = newTask(p, 3, "ChildB", "2027-01-06", "2027-01-08");
		int other = newTask(p, 4, "Other", "2027-01-04", "2027-01-05");
		exec("update tk_baseinfo set parenttaskid=?, wbscode='1.1', sequencekey='00010001' where taskid=?", parent, a);
		exec("update tk_baseinfo set parenttaskid=?, wbscode='1.2', sequencekey='00010002' where taskid=?", parent, b);
		exec("update tk_baseinfo set wbscode='2', sequencekey='0002' where taskid=?", other);
		String save = "/wbs/ganttLoadAction.do", task = "select taskname || ' ' || wbscode || ' ' || parenttaskid from tk_baseinfo where taskid=?";
		try {
			net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(get(save + "?themethod=loadEditGanttData&projectId=" + p + "&taskId=" + parent));
			net.sf.json.JSONObject top = json.getJSONArray("tasks").getJSONObject(0);
			net.sf.json.JSONArray children = top.getJSONArray("children");
			assertEquals("Parent ChildA", top.getString("Name") + " " + children.getJSONObject(0).getString("Name"));
			children.getJSONObject(0).put("Name", "ChildA2");
			children.add(net.sf.json.JSONObject.fromObject("{\"Id\":\"T_1\",\"leaf\":true,\"Name\":\"ChildC\",\"PercentDone\":\"0\",\"StartDate\":\"2027-01-04 00:00:00\","
					+ "\"EndDate\":\"2027-01-06 00:00:00\",\"Duration\":\"2\",\"WorkLoad\":\"16\",\"BaselineStartDate\":\"\",\"BaselineEndDate\":\"\","
					+ "\"BaselineDuration\":\"\",\"BaselineWorkLoad\":\"\",\"RealStartDate\":\"\",\"RealEndDate\":\"\",\"DependencyTask\":\"\",\"ResIds\":\"\"}"));
			json.put("tasks", children);
			String r = post(save, "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", String.valueOf(parent), "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(json.toString(), "UTF-8"));
			assertTrue(r, r.contains("\"success\":true"));
			top.remove("children");
			top.put("Name", "Parent2");
			r = post(save, "themethod", "saveRootTasks", "projectId", String.valueOf(p), "taskId", String.valueOf(parent), "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(top.toString(), "UTF-8"));
			assertTrue(r, r.contains("\"success\":true"));
			assertEquals("Parent2 1 0 4", queryOne("select taskname || ' ' || wbscode || ' ' || parenttaskid || ' ' || metatype from tk_baseinfo where taskid=?", parent));
			assertEquals("ChildA2 1.1 " + parent, queryOne(task, a));
			assertEquals("ChildB 1.2 " + parent, queryOne(task, b));
			assertEquals("ChildC 1.3 " + parent, queryOne("select taskname || ' ' || wbscode || ' ' || parenttaskid from tk_baseinfo where projectid=? and taskname='ChildC'", p));
			assertEquals("Other 2 0 2027-01-05 23:59:59", queryOne("select taskname || ' ' || wbscode || ' ' || parenttaskid || ' ' || planenddate from tk_baseinfo where taskid=?", other));

			json = net.sf.json.JSONObject.fromObject(get(save + "?themethod=loadEditGanttData&projectId=" + p + "&taskId=" + parent));
			children = json.getJSONArray("tasks").getJSONObject(0).getJSONArray("children");
			children.getJSONObject(0).put("DependencyTask", children.getJSONObject(1).getString("Id"));
			children.getJSONObject(1).put("DependencyTask", children.getJSONObject(0).getString("Id"));
			json.put("tasks", children);
			r = post(save, "themethod", "saveTasks", "projectId", String.valueOf(p), "taskId", String.valueOf(parent), "codetype", "UTF-8",
					"tasks", java.net.URLEncoder.encode(json.toString(), "UTF-8"));
			assertTrue(r, r.contains("存在循环任务关联"));
		} finally {
			for (String t : new String[] { "tk_taskrelation", "tk_baseinfo", "pj_indicator_msg", "pj_indicator_view", "pj_baseinfo" }) {
				exec("delete from " + t + " where projectid=?", p);
			}
		}
	}
}
