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
		assertTrue(page, page.contains("成功查询") && page.contains("id=\"indicatormode\">0<"));
		page = post("/wbs/project/summary/projectIndicatorAction.do", "projectID", String.valueOf(p), "action", "saveIndicator", "SCHEDULEINDICATOR", "1");
		assertTrue(page, page.contains("成功保存") && page.contains("id=\"indicatormode\">0<"));
		// the row saved from this partial input would stop the project lists of later tests
		exec("delete from pj_indicatorinfo where projectid=?", p);
		page = get("/wbs/project/summary/getSummaryDescriptionAction.do?type=s2&projectID=" + p);
		assertTrue(page, page.contains("风险可控&lt;br&gt;") && !page.contains("进度按计划"));
		page = get("/wbs/project/summary/getProjectMsgListAction.do?projectID=" + p);
		assertTrue(page, page.contains("成功查询0条记录"));
	}
}
