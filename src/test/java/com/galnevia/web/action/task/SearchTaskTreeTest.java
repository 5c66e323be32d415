package com.galnevia.web.action.task;

/**
 * The task tree from which a person responsible for a task picks it for his request: the project and
 * its summary tasks with their planned dates; tasks without subtasks are left out.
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
		// the indicator configuration's row 12, which the tree's query joins
		exec("insert into cfg_indicator(id, name, type, indicatortype, delflag) select 12, 'task', 1, 0, 0 from dual"
				+ " where not exists (select 1 from cfg_indicator where id = 12)");

		String page = get("/task/searchTaskTreeAction.do?projectID=" + p);
		assertTrue(page, page.contains("&lt;name&gt;SummaryTask" + p + "&lt;/name&gt;") && page.contains("2027-02-26"));
		assertFalse(page, page.contains("LeafTask" + p));
	}
}
