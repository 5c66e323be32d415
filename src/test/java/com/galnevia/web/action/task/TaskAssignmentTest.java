package com.galnevia.web.action.task;

/**
 * Resources of a task (the person in charge first) and the task's characteristics.
 */
public class TaskAssignmentTest extends TaskWebTestCase {

	public void testAssignResourcesAndSetCharacteristics() throws Exception {
		login();
		int p = newProject("AssignProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Review", "2027-01-04", "2027-01-05");
		exec("insert into pj_assignment(projectid, userid, approvalstatus) values(?, 1, 1)", p);

		String page = post("/task/updateAssignmentAction.do", "taskID", String.valueOf(task), "incharge", "1", "userID", "1", "percent", "50");
		assertTrue(page, page.contains("保存成功"));
		assertEquals("0.5", queryOne("select loadrate from tk_assignment where taskid = ? and userid = 1", task));
		assertEquals("240", queryOne("select workinbudget from tk_assignment where taskid = ? and userid = 1", task));
		assertEquals("1", queryOne("select inchargepersonid from tk_baseinfo where taskid = ?", task));

		page = get("/task/getTaskAssignmentAction.do?taskID=" + task);
		assertTrue(page, page.contains("成功查询1条记录"));
		assertTrue(page, page.contains("系统管理员"));

		// characteristics: the first save adds them, the next one changes them (a multi-select left unticked posts nothing and is cleared)
		page = post("/task/updateTaskCharacAction.do", "taskID", String.valueOf(task), "projectID", String.valueOf(p),
				"charac_S_11", "red", "charac_I_12", "5", "charac_C_14_0", "1", "charac_C_14_0", "2");
		assertTrue(page, page.contains("<title>success</title>"));
		post("/task/updateTaskCharacAction.do", "taskID", String.valueOf(task), "projectID", String.valueOf(p),
				"charac_S_11", "blue", "charac_I_12", "7", "charac_D_13", "2027-02-03");
		assertEquals("blue", queryOne("select stringvalue from tk_taskcharac where taskid = ? and characid = 11", task));
		assertEquals("7", queryOne("select intvalue from tk_taskcharac where taskid = ? and characid = 12", task));
		assertEquals("2027-02-03", queryOne("select to_char(datetimevalue, 'yyyy-mm-dd') from tk_taskcharac where taskid = ? and characid = 13", task));
		assertEquals("3", queryOne("select count(*) from tk_taskcharac where taskid = ?", task));

	}

	/** The properties page of a milestone not yet started: its successors are looked up, then the page's fields saved. */
	public void testPropertiesOfAMilestoneNotYetStarted() throws Exception {
		login();
		int p = newProject("MilestoneProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Gate", "2027-01-06", "2027-01-06");
		try {
			exec("update tk_baseinfo set metatype = 1 where taskid = ?", task);
			String page = post("/task/taskCharacAction.do", "taskID", String.valueOf(task), "projectID", String.valueOf(p),
					"completePercent", "40", "planStartDate", "2027-01-07", "actualStartDate", "", "remark", "gate notes");
			assertEquals(page, "gate notes", queryOne("select description from tk_baseinfo where taskid = ?", task));
		} finally {
			exec("delete from tk_baseinfo where taskid = ?", task);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/** A task of a project tracked in real time: the planned work and the durations entered on its properties page are kept in minutes as entered. */
	public void testPropertiesOfATrackedTaskKeepTheirMinutes() throws Exception {
		login();
		int p = newProject("TrackedProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Build", "2027-01-04", "2027-01-06");
		try {
			exec("update pj_baseinfo set pptype = 0, tracktype = 2 where projectid = ?", p);
			exec("update tk_baseinfo set metatype = 1 where taskid = ?", task);
			post("/task/taskCharacAction.do", "taskID", String.valueOf(task), "projectID", String.valueOf(p), "completePercent", "40",
					"planStartDate", "2027-01-04", "actualStartDate", "2027-01-04", "remark", "", "planWorkload", "8.1",
					"planDuration", "2.1", "actualDuration", "2.1", "hoursofday", "8");
			assertEquals(486.0, Double.parseDouble(queryOne("select planworkload from tk_baseinfo where taskid = ?", task)));
			assertEquals(1008.0, Double.parseDouble(queryOne("select planduration from tk_baseinfo where taskid = ?", task)));
			assertEquals(1008.0, Double.parseDouble(queryOne("select actualduration from tk_baseinfo where taskid = ?", task)));
		} finally {
			exec("delete from tk_baseinfo where taskid = ?", task);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/** My work's view of a task shows my own assignment's start and end (getTaskAssignDate hands them on in ssstartdate/ssenddate). */
	public void testMyWorkViewShowsMyAssignmentDates() throws Exception {
		login();
		int p = newProject("MyAssignProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Coding", "2027-01-04", "2027-01-08");
		try {
			post("/task/updateAssignmentAction.do", "taskID", String.valueOf(task), "incharge", "1", "userID", "1", "percent", "50");
			exec("update tk_assignment set planstartdate = '2027-01-05', planenddate = '2027-01-06' where taskid = ?", task);
			String page = get("/task/initTaskInfoAction.do?taskID=" + task + "&projectID=" + p + "&queryType=mywork");
			assertTrue(page, page.contains("<td id=\"assignstartdate\">2027-01-05</td>") && page.contains("<td id=\"assignenddate\">2027-01-06</td>"));
		} finally {
			exec("delete from tk_assignment where taskid = ?", task);
			exec("delete from tk_baseinfo where taskid = ?", task);
			exec("delete from pj_baseinfo where projectid = ?", p);
		}
	}

	/** One assignment's percent and hours saved from its own page: stored in minutes, shown again as the percent of the task's resource list. */
	public void testSaveOneAssignmentsLoadAndWork() throws Exception {
		login();
		int p = newProject("SaveAssignProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		post("/task/updateAssignmentAction.do", "taskID", String.valueOf(task), "incharge", "1", "userID", "1", "percent", "100");
		String a = queryOne("select assignmentid from tk_assignment where taskid = ?", task);
		String page = post("/task/saveTaskAssignmentInfoAction.do", "taskID", String.valueOf(task), "assignmentid", a, "userid", "1",
				"loadrate", "50", "workinbudget", "4");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("240", queryOne("select workinbudget from tk_assignment where assignmentid = ?", a));
		page = get("/task/getTaskAssignmentAction.do?taskID=" + task);
		assertTrue(page, page.contains("<th>percent</th><td>50.0</td>"));
	}

	/** A text characteristic typed in its text area keeps its whole text; past 200 characters the save was refused. */
	public void testLongTextCharacteristicIsKept() throws Exception {
		login();
		int p = newProject("LongTextProject", "2027-01-04", "2027-01-29");
		int task = newTask(p, 1, "Acceptance", "2027-01-04", "2027-01-05");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append("验收记录第").append(i).append("段：客户已签字确认联调结果，遗留问题转入下一迭代。");
		}
		String page = post("/task/updateTaskCharacAction.do", "taskID", String.valueOf(task), "projectID", String.valueOf(p),
				"charac_T_15", text.toString());
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals(text.toString(), queryOne("select stringvalue from tk_taskcharac where taskid = ? and characid = 15", task));
	}
}
