package com.galnevia.web.action.wbs;

/**
 * Creating and deleting a project: the unlicensed limit of 10 open projects, and the checks a delete
 * passes first.
 */
public class ProjectLimitTest extends ProjectTestCase {

	private static final String OPEN = "select count(*) from pj_baseinfo a where a.type in (0,1,4) and a.delflag=0"
			+ " and a.currentstatus not in (select statid from workprocess_stat ws where ws.objectid=a.type and ws.delflag=0 and ws.flag=2)";

	public void testTheEleventhProjectIsRefused() throws Exception {
		StringBuilder made = new StringBuilder("0");
		try {
			while (Integer.parseInt(queryOne(OPEN)) < 10) made.append(',').append(newProject("满额项目"));
			String all = queryOne("select count(*) from pj_baseinfo");
			String page = post("/wbs/change/addProjectInfoAction.do", "projectID", "0", "typeID", "1", "from", "0", "changeID", "0",
					"projectName", "第十一个项目", "projectCode", "P11", "description", "", "projectType", "1", "projectStatusID", "1",
					"effortMode", "0", "timesheetmode", "0", "taskMode", "0", "remark", "", "departmentID", "1", "parentProjectID", "0",
					"requireStartDate", "2026-01-01", "requireEndDate", "2026-06-30", "planStartDate", "2026-01-05", "planEndDate",
					"2026-06-30", "actualStartDate", "", "actualEndDate", "", "startYear", "2026", "sequenceKey", "");
			assertTrue(page, page.contains("创建的项目数已经超出系统允许的项目数"));
			assertEquals(all, queryOne("select count(*) from pj_baseinfo"));
		} finally {
			String ids = made.toString();
			exec("update pj_baseinfo set delflag=1 where projectid in (" + ids.replaceAll("[^,]+", "?") + ")", (Object[]) ids.split(","));
		}
	}

	/** A project code must be unique among the other projects; a project type starts in its first status. */
	public void testCodeCheckAndFirstStatus() throws Exception {
		long id = newProject("编码项目");
		String code = queryOne("select projectcode from pj_baseinfo where projectid=?", id);
		assertEquals("1", post("/wbs/checkProjectInfoAction.do", "projectID", "0", "projectcode", code).trim());
		assertEquals("0", post("/wbs/checkProjectInfoAction.do", "projectID", String.valueOf(id), "projectcode", code).trim());
		assertEquals("a code differing only in letter case is free", "0",
				post("/wbs/checkProjectInfoAction.do", "projectID", "0", "projectcode", code.toLowerCase()).trim());
		assertEquals("1", post("/wbs/getProTypeStartAction.do", "projecttype", "1").trim());
	}

	/** A project that has left its first status cannot be deleted. */
	public void testDeleteIsRefusedOnceTheStatusChanged() throws Exception {
		long id = newProject("已启动项目");
		exec("update pj_baseinfo set currentstatus=2 where projectid=?", id);
		String page = post("/wbs/deleteProjectAction.do", "projectID", String.valueOf(id));
		assertTrue(page, page.contains("项目状态已经发生了改变"));
		assertEquals("0", queryOne("select delflag from pj_baseinfo where projectid=?", id));
	}

	/**
	 * A sub-project still in its first status is deleted with its timesheets (an aliased DELETE of their days); the
	 * renumbering after it reads its siblings' keys alone.
	 */
	public void testDeleteRemovesTheProjectAndItsTimesheets() throws Exception {
		long parent = newProject("删除项目的上级");
		long id = newProject("删除项目");
		exec("update pj_baseinfo set parentprojectid=?, sequencekey=? where projectid=?", parent,
				queryOne("select sequencekey from pj_baseinfo where projectid=?", parent) + "0001", id);
		long ts = newId("timesheetid");
		exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, delflag) values (?, 1, ?, 0, 0)", ts, id);
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, delflag) values (?, ?, 8, 0)", ts, ts);
		assertEquals("0", post("/wbs/deleteProjectAction.do", "projectID", String.valueOf(id)).trim());
		assertEquals("0", queryOne("select count(*) from pj_baseinfo where projectid=?", id));
		assertEquals("0", queryOne("select count(*) from wk_timesheetdetail where timesheetid=?", ts));
	}
}
