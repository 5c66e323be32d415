package com.galnevia.web.action.wbs;

import com.galnevia.web.action.task.TaskWebTestCase;

/**
 * The Gantt page of a project: its task data (tasks, assignments, resources, links), row numbers
 * and baselines, the task tree beside it and a task's own page.
 */
public class GanttLoadActionTest extends TaskWebTestCase {

	public void testGanttDataTaskTreeAndTaskPage() throws Exception {
		login();
		int p = newProject("GanttProject", "2027-01-04", "2027-01-29");
		String json = get("/wbs/ganttLoadAction.do?themethod=loadEditGanttData&projectId=" + p + "&taskId=0");
		assertTrue(json, json.startsWith("{\"tasks\":[],\"assignments\":[],\"resources\":[],\"dependencies\":[]"));
		assertTrue(json, json.contains("icon_addzy.gif"));

		int design = newTask(p, 1, "Design", "2027-01-04", "2027-01-05");
		int build = newTask(p, 2, "Build", "2027-01-06", "2027-01-08");
		// the Gantt numbers its rows by mspwbsid; the real task id is asked for by that number
		assertEquals(String.valueOf(build), get("/wbs/ganttLoadAction.do?themethod=getRealTaskId&projectId=" + p + "&taskId=2"));
		assertEquals("[{\"text\":\"当前\",\"version\":0}]", get("/wbs/ganttLoadAction.do?themethod=LoadBases&objId=" + p + "&type=1"));
		String tree = get("/task/getTasksJsonAction.do?taskID=" + design + "&node_id=0&projectID=" + p);
		assertTrue(tree, tree.contains("{\"text\":\"Design\",\"id\":\"1\",\"leaf\":true"));
		assertTrue(tree, tree.contains("{\"text\":\"Build\",\"id\":\"2\",\"leaf\":true"));

		String page = get("/task/initTaskAction.do?taskID=" + design + "&projectID=" + p);
		assertTrue(page, page.contains("Design"));
		assertTrue(page, page.contains("2027-01-05 23:59:59"));

		// without themethod the action answers with its failure reply
		String r = get("/wbs/ganttLoadAction.do?projectId=" + p);
		assertTrue(r, r.startsWith("{\"success\":false,\"failMsg\":\"未知的错误信息!"));
	}
}
