package com.galnevia.test.action;

import com.galnevia.WebTestCase;

/**
 * The sample project-info records (projectInfoService on projectinfotmp): add two, query one, update it,
 * and the update of a record that does not exist.
 */
public class ProjectInfoActionTest extends WebTestCase {

	public void testAddQueryUpdate() throws Exception {
		login();
		String r = post("/test/addProjectInfoAction.do", "projectID", "9851", "projectCode", "T1", "projectName", "示例一", "startDate", "2026-01-01", "endDate", "2026-02-01");
		assertTrue(r, r.contains("<title>success</title>"));
		post("/test/addProjectInfoAction.do", "projectID", "9852", "projectCode", "T2", "projectName", "示例二", "startDate", "2026-03-01", "endDate", "2026-04-01");
		assertEquals("示例二", queryOne("select projectname from projectinfotmp where projectid=9852"));

		r = get("/test/queryProjectInfoAction.do?projectID=9851");
		assertTrue(r, r.contains("<th>projectCode</th><td>T1</td>") && r.contains("<th>projectName</th><td>示例一</td>"));

		r = post("/test/updateProjectInfoAction.do", "projectID", "9851", "projectCode", "T1", "projectName", "示例甲", "startDate", "2026-01-05", "endDate", "2026-02-05");
		assertTrue(r, r.contains("<title>success</title>"));
		assertEquals("示例甲", queryOne("select projectname from projectinfotmp where projectid=9851"));
		assertEquals("2026-01-05", queryOne("select startdate from projectinfotmp where projectid=9851"));

		r = post("/test/updateProjectInfoAction.do", "projectID", "9859", "projectCode", "T9", "projectName", "无", "startDate", "", "endDate", "");
		// only a failed statement counts as an error: updating no row writes nothing
		assertTrue(r, r.contains("<title>success</title>"));
		assertEquals("0", queryOne("select count(*) from projectinfotmp where projectid=9859"));
	}
}
