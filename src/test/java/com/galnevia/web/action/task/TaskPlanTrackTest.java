package com.galnevia.web.action.task;

/**
 * The task tracking view's task pane: a task's dates, work and duration (stored in minutes, shown
 * in hours and days), its percent done, its resources and its predecessors.
 */
public class TaskPlanTrackTest extends TaskWebTestCase {

	public void testTaskPaneShowsDatesResourcesAndPredecessors() throws Exception {
		login();
		int p = newProject("TrackProject", "2027-01-04", "2027-01-29");
		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		int build = newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		exec("update tk_baseinfo set createdate = sysdate, completepercent = 0.29 where projectid = ?", p);
		exec("insert into tk_assignment(projectid, taskid, userid, loadrate) values(?, ?, 1, 0.5)", p, build);
		exec("insert into tk_taskrelation(projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, 1, ?, 2, 'FS', 1, 0)", p, p, p);

		String page = get("/task/taskPlanPropertyAction.do?objectID=31&projectID=" + p + "&taskID=" + build);
		assertTrue(page, page.contains("<th>TASKNAME</th><td>Build</td>"));
		assertTrue(page, page.contains("<th>PLANENDDATE</th><td>2027-01-08</td>"));
		assertTrue(page, page.contains("<th>PLANWORKLOAD</th><td>8</td>"));
		assertTrue(page, page.contains("<th>PLANDURATION</th><td>1</td>"));
		// 29% done, as the track view's grid shows it (0.29 * 100 is 28.999999999999996 in double)
		assertTrue(page, page.contains("<th>COMPLETEPERCENT</th><td>29</td>"));
		assertTrue(page, page.contains("<th>ASSIGNMENTPERCENT</th><td>50</td>"));
		assertTrue(page, page.contains("<th>PRETASKID</th><td>" + design + "</td>"));
		assertTrue(page, page.contains("<th>PRETASKNAME</th><td>Design</td>"));
	}

	/** The task pane lists the phases linked to the task, not another project's phase linked to a phase with the task's id. */
	public void testTaskPaneLeavesOutLinksToAPhaseWithTheTasksId() throws Exception {
		login();
		int p = newProject("PhaseLinkProject", "2027-01-04", "2027-01-29");
		int q = newProject("OtherLinkProject", "2027-01-04", "2027-01-29");
		exec("update uidgenerator set uidvalue = (select max(uidvalue) from uidgenerator where uidname in ('taskid', 'phaseid'))"
				+ " where uidname in ('taskid', 'phaseid')");
		int task = newTask(p, 1, "Review", "2027-01-04", "2027-01-05");
		exec("update uidgenerator set uidvalue = ? + 1 where uidname = 'phaseid'", task);
		String phase = "insert into pj_phase(phaseid, projectid, parentphaseid, phasename, phaseorstep, sequencekey, currentphase, initphase,"
				+ " ismantory, methodtemplateid, percent, completepercent, phasestatus, approvalstatus, fixworkflow, delflag)"
				+ " values(?, ?, 0, ?, 0, '0001', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
		exec(phase, task, p, "SameIdPhase");
		exec(phase, task + 1, q, "LinkingPhase");
		post("/phase/insertPhaseMapinfoAction.do", "projectID", String.valueOf(q), "phaseID", String.valueOf(task + 1), "phaseOrStep", "0",
				"typeID", "1", "postprojectid", String.valueOf(p), "postphaseid", String.valueOf(task), "postwbstype", "1");
		assertEquals("1", queryOne("select count(*) from wbs_map where prewbsid = ? and postwbsid = ? and delflag = 0", task + 1, task));

		String page = get("/task/taskPlanPropertyAction.do?objectID=31&projectID=" + p + "&taskID=" + task);
		assertTrue(page, page.contains("<th>TASKNAME</th><td>Review</td>") && !page.contains("LinkingPhase"));
	}

	/** The tree data of the tracking view answers a failed call with its message, as the other tree data actions do. */
	public void testTrackViewDataAnswersAFailedCallWithItsMessage() throws Exception {
		login();
		String page = get("/task/taskPlanTrackViewDataAction.do?objectID=31&projectID=x&taskID=&showDepth=3");
		assertTrue(page, page.startsWith("{successProperty:true,root:[{_errMessage:'调用错误信息!"));
	}

	public void testGanttShowsTargetDatesAndProgressInDays() throws Exception {
		login();
		int p = newProject("GanttProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Half done", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set completepercent = 0.5, keytask = 0, milestoneortask = 0, comparedstartdate = to_date('2027-01-05', 'yyyy-MM-dd'),"
				+ " comparedenddate = to_date('2027-01-07', 'yyyy-MM-dd') where taskid = ?", t);

		String page = get("/task/initTaskGunterAction.do?projectID=" + p).replace("&quot;", "\"");
		// the target bar, and half of one day (480 minutes at 8 hours a day) done from the start
		assertTrue(page, page.contains("Start=\"2027-01-05\" Finish=\"2027-01-07\" Type=\"2\""));
		assertTrue(page, page.contains("Start=\"2027-01-04\" Finish=\"2027-01-04\" Type=\"3\""));
	}

	/** Two and a half days done from a Thursday cover Thursday, Friday and part of Monday: the bar ends on Monday. */
	public void testGanttProgressOverAWeekendEndsOnThePartlyDoneDay() throws Exception {
		login();
		int p = newProject("GanttWeekendProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Over weekend", "2027-01-07", "2027-01-13");
		exec("update tk_baseinfo set planduration = 2400, completepercent = 0.5, keytask = 0, milestoneortask = 0 where taskid = ?", t);

		String page = get("/task/initTaskGunterAction.do?projectID=" + p).replace("&quot;", "\"");
		assertTrue(page, page.contains("Start=\"2027-01-07\" Finish=\"2027-01-11\" Type=\"3\""));
	}

	/** A key task half a day done ends its progress bar on its start day too, not the day before. */
	public void testGanttEndsShortProgressOfAKeyTaskOnItsStartDay() throws Exception {
		login();
		int p = newProject("GanttKeyProject", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Half done key", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set completepercent = 0.5, keytask = 1, milestoneortask = 0 where taskid = ?", t);

		String page = get("/task/initTaskGunterAction.do?projectID=" + p).replace("&quot;", "\"");
		assertTrue(page, page.contains("Start=\"2027-01-04\" Finish=\"2027-01-04\" Type=\"8\""));
	}

	/** A task whose only child was deleted (kept with delflag 1 for its timesheets) is drawn as a task again, not as a parent. */
	public void testGanttDrawsATaskWithOnlyDeletedChildrenAsATask() throws Exception {
		login();
		int p = newProject("GanttDeletedChild", "2027-01-04", "2027-01-29");
		int t = newTask(p, 1, "Former parent", "2027-01-04", "2027-01-08");
		int c = newTask(p, 2, "Deleted child", "2027-01-04", "2027-01-08");
		exec("update tk_baseinfo set parenttaskid = ?, sequencekey = '00010001', delflag = 1 where taskid = ?", t, c);

		String page = get("/task/initTaskGunterAction.do?projectID=" + p).replace("&quot;", "\"");
		assertTrue(page, page.contains("NodeID=\"" + t + "\"") && !page.contains("Type=\"5\""));
		// with the child live again, a milestone on Wednesday, the task is drawn as a parent and the child as a one-day mark
		exec("update tk_baseinfo set delflag = 0, milestoneortask = 1, planstartdate = to_date('2027-01-06', 'yyyy-MM-dd') where taskid = ?", c);
		page = get("/task/initTaskGunterAction.do?projectID=" + p).replace("&quot;", "\"");
		assertTrue(page, page.contains("Start=\"2027-01-04\" Finish=\"2027-01-08\" Type=\"5\"")
				&& page.contains("Start=\"2027-01-06\" Finish=\"2027-01-06\" Type=\"6\""));
	}

	/** A task closed from the tree gets status 2 (finished), and the tree of its project is opened again; its sibling keeps its status. */
	public void testCloseTask() throws Exception {
		login();
		int p = newProject("CloseTaskProject", "2027-01-04", "2027-01-29");
		int done = newTask(p, 1, "Deliver", "2027-01-04", "2027-01-05");
		int other = newTask(p, 2, "Support", "2027-01-06", "2027-01-08");
		exec("update tk_baseinfo set taskstatus = 1 where projectid = ?", p);
		String page = post("/task/updateTaskStatusAction.do", "taskID", String.valueOf(done), "projectID", String.valueOf(p));
		assertTrue(page, page.contains("<td id=\"middle\">/project/wbs/task/initTaskTreeAction.do?projectID=" + p + "</td>"));
		assertEquals("2", queryOne("select taskstatus from tk_baseinfo where taskid = ?", done));
		assertEquals("1", queryOne("select taskstatus from tk_baseinfo where taskid = ?", other));
	}

	/** The Gantt's refresh of one task: its percent, its planned work in hours and duration in days, and its predecessor with type and lag. */
	public void testRefreshOneTaskForTheGantt() throws Exception {
		login();
		int p = newProject("RefreshProject", "2027-01-04", "2027-01-29");
		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		int build = newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		exec("update tk_baseinfo set planworkload = 1440, planduration = 1440, completepercent = 0.25 where taskid = ?", build);
		exec("insert into tk_taskrelation(projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, 1, ?, 2, 'FS', 1, 0)", p, p, p);
		String xml = get("/task/refreshTaskInfoAction.do?taskID=" + build + "&projectID=" + p);
		assertTrue(xml, xml.contains("<TaskEditInfo UID=\"2\" TaskID=\"" + build + "\"><Detail><PercentComplete>25.0</PercentComplete>"
				+ "<Plan><Start>2027-01-06 00:00:00</Start><Finish>2027-01-08 23:59:59</Finish><Work>24.0</Work><Duration>3.0</Duration></Plan>"));
		assertTrue(xml, xml.contains("<PrecessorLink><PrecessorTaskID>" + design + "</PrecessorTaskID><Type>FS</Type><LinkLag>1</LinkLag></PrecessorLink>"));
	}

	/** The tracking view lists the project's tasks in the task work item's list view. */
	public void testTrackViewListsTheTasks() throws Exception {
		login();
		int p = newProject("TrackList", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Tracked", "2027-01-04", "2027-01-05");
		String page = get("/task/taskPlanTrackViewDataAction.do?objectID=31&projectID=" + p + "&taskID=&showDepth=3");
		assertTrue(page, page.contains("Tracked") && !page.contains("_errMessage"));
	}

	/** A search whose last field is left empty lists the tasks matching the other fields (the empty value made it fail). */
	public void testTrackViewSearchWithTheLastFieldEmpty() throws Exception {
		login();
		int p = newProject("TrackSearch", "2027-01-04", "2027-01-29");
		newTask(p, 1, "Searched", "2027-01-04", "2027-01-05");
		newTask(p, 2, "Other", "2027-01-06", "2027-01-08");
		String page = get("/task/taskPlanTrackViewDataAction.do?objectID=31&projectID=" + p + "&taskID=&showDepth=3"
				+ "&fieldName=taskname;;;description&fieldType=0;;;0&fieldValue=Searched;;;");
		assertTrue(page, page.contains("Searched") && !page.contains("Other") && !page.contains("_errMessage"));
	}

	/** The depth chosen in the tracking view is stored for a user who had none stored yet. */
	public void testTrackViewStoresTheChosenDepthOfANewUser() throws Exception {
		login();
		int p = newProject("TrackDepth", "2027-01-04", "2027-01-29");
		exec("delete from wbs_trackview_showdepth where userid = 1");
		get("/task/taskPlanTrackViewDataAction.do?objectID=31&projectID=" + p + "&taskID=&showDepth=5");
		assertEquals("5", queryOne("select showdepth from wbs_trackview_showdepth where userid = 1"));
	}

	/** A task's predecessors saved from its page replace its old links (an aliased DELETE of tk_taskrelation). */
	public void testPreTaskUpdateReplacesTheLinks() throws Exception {
		login();
		int p = newProject("PreTasks", "2027-01-04", "2027-01-29");
		newTask(p, 1, "First", "2027-01-04", "2027-01-05");
		int second = newTask(p, 2, "Second", "2027-01-06", "2027-01-08");
		exec("insert into tk_taskrelation(projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, 1, ?, 2, 'FS', 0, 0)", p, p, p);
		// the page sends the relation as the SQL literal that the DAO puts in its INSERT
		String page = post("/task/updatePreTasksAction.do", "taskID", String.valueOf(second), "projectID", String.valueOf(p), "_pretask", "1",
				"taskrelation", "'SS'", "bufferdays", "2");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("1 2 SS 2", queryOne("select concat(pretaskid, ' ', posttaskid, ' ', taskrelation, ' ', bufferdays) from tk_taskrelation where projectid = ?", p));
	}
}
