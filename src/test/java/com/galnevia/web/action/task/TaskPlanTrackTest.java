package com.galnevia.web.action.task;

/**
 * The task tracking view's task pane: a task's dates, work and duration (stored in minutes, shown
 * in hours and days), its resources and its predecessors.
 */
public class TaskPlanTrackTest extends TaskWebTestCase {

	public void testTaskPaneShowsDatesResourcesAndPredecessors() throws Exception {
		login();
		int p = newProject("TrackProject", "2027-01-04", "2027-01-29");
		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		int build = newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		exec("update tk_baseinfo set createdate = sysdate where projectid = ?", p);
		exec("insert into tk_assignment(projectid, taskid, userid, loadrate) values(?, ?, 1, 0.5)", p, build);
		exec("insert into tk_taskrelation(projectid, preprojectid, pretaskid, postprojectid, posttaskid, taskrelation, bufferdays, relatetype)"
				+ " values(?, ?, 1, ?, 2, 'FS', 1, 0)", p, p, p);

		String page = get("/task/taskPlanPropertyAction.do?objectID=31&projectID=" + p + "&taskID=" + build);
		assertTrue(page, page.contains("<th>TASKNAME</th><td>Build</td>"));
		assertTrue(page, page.contains("<th>PLANENDDATE</th><td>2027-01-08</td>"));
		assertTrue(page, page.contains("<th>PLANWORKLOAD</th><td>8</td>"));
		assertTrue(page, page.contains("<th>PLANDURATION</th><td>1</td>"));
		assertTrue(page, page.contains("<th>ASSIGNMENTPERCENT</th><td>50</td>"));
		assertTrue(page, page.contains("<th>PRETASKID</th><td>" + design + "</td>"));
		assertTrue(page, page.contains("<th>PRETASKNAME</th><td>Design</td>"));
	}
}
