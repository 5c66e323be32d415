package com.galnevia.web.action.wbs.problem;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The project's problem grid (work item 91): its list data, read through the work-item configuration of problems.
 */
public class ProjectProblemListTest extends RecordTestSupport {

	/** A problem saved through the work-item form is written to workitem_91 and listed by the grid with its name and the status its type starts in. */
	public void testSavedProblemIsListed() throws Exception {
		String id = saveWorkItem("91", "问题" + projectid);
		assertEquals(projectid, queryOne("select projectid from workitem_91 where id=? and name=?", id, "问题" + projectid));

		String page = workItemGrid("/wbs/problem/projectProblemListDataAction.do", "91");
		String row = gridRow(page, id);
		assertTrue(page, page.startsWith("{totalProperty:") && row.contains("name:'问题" + projectid + "'") && row.contains("objstat:'环节0'"));
	}
}
