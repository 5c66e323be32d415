package com.galnevia.web.action.wbs;

/**
 * The project portfolio: searching the projects one may see, and the progress/cost trace of a project.
 */
public class ProjectPortfolioTest extends ProjectTestCase {

	public void testSearchShowsOnlyTheUsersProjects() throws Exception {
		String tag = "组合" + System.nanoTime() % 100000;
		long a = newProject(tag + "甲");
		long b = newProject(tag + "乙");
		newProject(tag + "丙");
		for (long id : new long[] { a, b })
			post("/wbs/accesscontrol/addProjectAccessControlAction.do", "projectID", String.valueOf(id), "typeID", "1", "userstr", "2",
					"idstr", "1");

		String page = post("/wbs/searchProjectByUserAction.do", "projectCode", "", "projectName", tag, "parentProjectCode", "",
				"parentProjectName", "", "description", "", "pageNo", "1", "pageSize", "10", "typeID", "1");
		assertTrue(page, page.contains(tag + "甲") && page.contains(tag + "乙"));
		assertFalse(page, page.contains(tag + "丙"));
		assertTrue(page, page.contains("id=\"pageTotal\">1<"));
	}

	public void testTraceProject() throws Exception {
		long id = newProject("跟踪项目");
		String page = post("/wbs/traceProjectAction.do", "viewType", "1", "projectID", String.valueOf(id), "typeID", "1", "menuNumber", "1",
				"deptID", "0");
		assertTrue(page, page.contains("计算汇总信息成功"));
	}
}
