package com.galnevia.web.action.wbs.assess;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The assessment model: systems entered under a method, read back and deleted; and the project's
 * estimate summary, shown and saved.
 */
public class EditAssessTreeActionTest extends RecordTestSupport {

	public void testEditQueryAndDeleteSystems() throws Exception {
		String name1 = "财务系统" + projectid, name2 = "客户系统" + projectid;
		post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", "0", "parentId", "0", "type", "0", "methodId", "1", "systemName", name1);
		post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", "0", "parentId", "0", "type", "0", "methodId", "1", "systemName", name2);
		String first = queryOne("select subsystemid from cfg_assessmodule where systemname=?", name1);
		String second = queryOne("select subsystemid from cfg_assessmodule where systemname=?", name2);
		assertNotNull(first);
		assertEquals("1", queryOne("select methodid from cfg_assessmodule where subsystemid=?", second));
		post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", first, "parentId", "0", "type", "0", "methodId", "1", "systemName", name1 + "二期");
		assertEquals(name1 + "二期", queryOne("select systemname from cfg_assessmodule where subsystemid=?", first));
		// a system's second subsystem is its child too, not a child of the first one
		for (String sub : new String[] { "总账", "报表" })
			post("/wbs/assess/editAssessTreeAction.do", "action", "edit", "subSystemId", "0", "parentId", first, "type", "0", "methodId", "1", "systemName", sub + projectid);
		assertEquals(queryOne("select sequencekey from cfg_assessmodule where subsystemid=?", first) + "0002",
				queryOne("select sequencekey from cfg_assessmodule where systemname=?", "报表" + projectid));

		String page = post("/wbs/assess/editAssessTreeAction.do", "action", "query", "subSystemId", first, "type", "0");
		assertTrue(page, page.contains(name1));
		page = post("/wbs/assess/editAssessTreeAction.do", "action", "delete", "subSystemId", first, "type", "0");
		assertTrue(page, page.contains("该节点存在子节点，不能删除"));
		post("/wbs/assess/editAssessTreeAction.do", "action", "delete", "subSystemId", second, "type", "0");
		assertEquals(0, count("select count(*) from cfg_assessmodule where subsystemid=?", second));
		assertEquals(1, count("select count(*) from cfg_assessmodule where subsystemid=?", first));

		page = post("/wbs/assess/getAssessSummaryAction.do", "projectID", projectid, "typeID", "1");
		assertTrue(page, page.contains("成功查询") && page.contains("sysdayhours"));
	}

	/**
	 * The estimate summary saved in days is kept in hours (days times the hours a day), and the estimate files not sent back
	 * are deleted ("delete pj_estimatefile where ..." without FROM, which MariaDB refused).
	 */
	public void testSummarySavedInHoursDroppingTheFilesLeftOut() throws Exception {
		long file = Long.parseLong(queryOne("select greatest(nvl(max(fileinfoid),0)+1,800000) from pj_estimatefile"));
		exec("insert into pj_estimatefile(originalfilename,projectid,fileinfoid,parentpath) values('初估.xls',?,?,'/a.xls'),('细估.xls',?,?,'/b.xls')",
				projectid, file, projectid, file + 1);
		String page = post("/wbs/assess/updateAssessSummaryAction.do", "projectID", projectid, "typeID", "1", "assessworkload", "3", "unit", "1",
				"dayhours", "8", "fileinfoid", String.valueOf(file + 1));
		assertFalse(page, page.contains("errorMessage\">"));
		assertEquals("24", queryOne("select workhour from pj_estimate where projectid=?", projectid));
		assertEquals("细估.xls", queryOne("select group_concat(originalfilename) from pj_estimatefile where projectid=?", projectid));
	}
}
