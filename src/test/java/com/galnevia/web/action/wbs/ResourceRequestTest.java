package com.galnevia.web.action.wbs;

/**
 * Resource requests of a project: named people for a period, and a head count of a resource type.
 */
public class ResourceRequestTest extends ProjectTestCase {

	public void testNamedAndVirtualRequests() throws Exception {
		long id = newProject("资源申请项目");
		String pid = String.valueOf(id);
		post("/wbs/addAppointedResourceAction.do", "projectID", pid, "userID", "1", "projectPlanstartdate", "2026-02-01",
				"projectPlanenddate", "2026-03-31", "assignmentpercent", "50", "userID", "1", "projectPlanstartdate", "2026-04-01",
				"projectPlanenddate", "2026-05-31", "assignmentpercent", "100", "remark2", "开发阶段");
		assertEquals("2", queryOne("select count(*) from pj_assignment where projectid=? and userid=1 and submitstatus=1", id));
		assertEquals("100", queryOne("select assignmentpercent from pj_assignment where projectid=? and planstartdate='2026-04-01'", id));

		String first = queryOne("select min(assignmentid) from pj_assignment where projectid=?", id);
		String page = post("/wbs/queryAppointedResourceAction.do", "projectID", pid, "assignmentid", first);
		assertTrue(page, page.contains("ProjectResAssignmentVO"));

		post("/wbs/addVirtualResReqAction.do", "projectID", pid, "userID", "1", "startDate", "2026-02-01", "endDate", "2026-04-30",
				"percent", "100", "remark", "测试人员", "count", "2", "resourcetypeid", "2", "charac_C_88501", "3", "charac_C_88501", "7");
		assertEquals("2", queryOne("select headcount from pj_requirement where projectid=? and resourcetypeid=2", id));
		assertEquals("a checkbox skill keeps both values", "3_7", queryOne("select characvalueid from pj_requirecharac where requirementid="
				+ "(select requirementid from pj_requirement where projectid=?)", id));

		// both requests changed: the named one's expected period and percent, then its actual period; the head count's period, count and skill
		page = post("/wbs/updateDataConvertAppointedResourceAction.do", "projectID", pid, "assignmentid2", first, "clickDate", "actualDate",
				"actualStartDate", "2026-02-16", "actualEndDate", "2026-03-16", "modifyStartDate", "2026-02-15", "modifyEndDate", "2026-03-15",
				"modifyPercent", "80", "remark", "调整");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2026-02-15/2026-03-15/80/2026-02-16/2026-03-16", queryOne("select concat_ws('/',date(forecaststartdate),date(forecastenddate),"
				+ "assignmentpercent,date(actualstartdate),date(actualenddate)) from pj_assignment where assignmentid=?", first));
		String req = queryOne("select requirementid from pj_requirement where projectid=?", id);
		page = post("/wbs/updateVirtualResource.do", "projectID", pid, "requirementid", req, "startDate", "2026-03-01", "endDate", "2026-05-31",
				"percent", "50", "remark", "改期", "count", "3", "charac_C_88501", "7");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("2026-03-01/2026-05-31/3/50/改期", queryOne("select concat_ws('/',date(forecaststartdate),date(forecastenddate),headcount,"
				+ "assignmentpercent,remark) from pj_requirement where requirementid=?", req));
		assertEquals("7", queryOne("select characvalueid from pj_requirecharac where requirementid=?", req));
	}
}
