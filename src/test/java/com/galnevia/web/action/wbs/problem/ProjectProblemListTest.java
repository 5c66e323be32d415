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

	/** A search whose last filter (the status) is left empty finds the problem by its name. */
	public void testSearchWithLastFilterLeftEmpty() throws Exception {
		String id = saveWorkItem("91", "问题" + projectid);
		exec("update pj_baseinfo set isopitem=0, currentstatus=1 where projectid=?", projectid);
		exec("insert into pj_projectaccess(projectid,roleid,userid) values(?,1,1)", projectid);
		String page;
		try {
			page = post("/wbs/problem/projectProblemListDataAction.do", "objectID", "91", "projectID", projectid, "start", "0", "limit", "20",
					"weekProgress", "0", "fieldName", "name;;;objstat", "fieldType", "0;;;4", "fieldValue", "问题" + projectid + ";;;");
		} finally {
			exec("delete from pj_projectaccess where projectid=? and userid=1", projectid);
		}
		assertTrue(page, page.startsWith("{totalProperty:") && gridRow(page, id).contains("name:'问题" + projectid + "'"));
	}
}
