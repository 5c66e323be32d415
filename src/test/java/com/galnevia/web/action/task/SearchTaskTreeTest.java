package com.galnevia.web.action.task;

/**
 * The task tree from which a person responsible for a task picks it for his request: the project and
 * its summary tasks with their planned dates; tasks without subtasks are left out. A WBS template's copy
 * into a project shows there too.
 */
public class SearchTaskTreeTest extends TaskWebTestCase {

	public void testTreeShowsTheSummaryTasks() throws Exception {
		login();
		int p = newProject("TreeProject", "2027-02-01", "2027-02-26");
		int parent = newTask(p, 1, "SummaryTask" + p, "2027-02-01", "2027-02-26");
		int child = newTask(p, 2, "LeafTask" + p, "2027-02-01", "2027-02-05");
		exec("update tk_baseinfo set parenttaskid = ?, sequencekey = '00010001' where taskid = ?", parent, child);
		// the figures that the planning pages write on every task
		exec("update tk_baseinfo set inchargepersonid = 1, modifyperson = 1, keytask = 0, msptasktype = 0, milestoneortask = 0,"
				+ " constrainttype = 0, estimated = 0, actualworkload = 0, firstworkload = 0, previousworkload = 0, baseworkload = 0,"
				+ " comparedworkload = 0, baseduration = 0, actualduration = 0, firstduration = 0, previousduration = 0,"
				+ " comparedduration = 0 where taskid = ?", parent);

		String page = get("/task/searchTaskTreeAction.do?projectID=" + p);
		assertTrue(page, page.contains("&lt;name&gt;SummaryTask" + p + "&lt;/name&gt;") && page.contains("2027-02-26"));
		assertFalse(page, page.contains("LeafTask" + p));
	}

	/**
	 * A WBS template copied into a project (wbstemplateAction copy) writes its tasks without the baseline work and
	 * duration, status, MS Project type, constraint and estimated flag that the tree parses as numbers; they start at
	 * 0, so the tree lists the copied summary task instead of failing with 'empty String'.
	 */
	public void testTreeOfAProjectCopiedFromAWbsTemplate() throws Exception {
		login();
		int src = newProject("TplSource", "2027-02-01", "2027-02-26");
		int dst = newProject("TplTarget", "2027-02-01", "2027-02-26");
		int parent = newTask(src, 1, "TplSummary" + dst, "2027-02-01", "2027-02-26");
		int child = newTask(src, 2, "TplLeaf" + dst, "2027-02-01", "2027-02-05");
		exec("update tk_baseinfo set parenttaskid = ?, sequencekey = '00010001' where taskid = ?", parent, child);
		String path = "/system/wbstemplate/wbstemplateAction.do", name = "TreeTpl" + dst;
		post(path, "action", "add", "originid", String.valueOf(src), "name", name, "description", "d", "departmentID", "1", "pjtype", "1");
		String t = queryOne("select templateid from wbs_template where templatename = ?", name);
		try {
			post(path, "action", "copy", "id", t, "projectid", String.valueOf(dst));
			String page = get("/task/searchTaskTreeAction.do?projectID=" + dst);
			assertTrue(page, page.contains("&lt;name&gt;TplSummary" + dst + "&lt;/name&gt;"));
		} finally {
			post(path, "action", "delete", "id", t);
			exec("delete from tk_baseinfo where projectid in (?, ?)", src, dst);
			exec("delete from pj_baseinfo where projectid in (?, ?)", src, dst);
		}
	}
}
