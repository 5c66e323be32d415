package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "append a sub-flow or a step": the running flow's steps with the details of the chosen ones. Appending a
 * sub-flow (appendWorkFlowAction) belongs to the old engine only when a licence selects it; without one the
 * action hands over to the new engine and changes nothing.
 */
public class AppendFlowStepActionTest extends OldFlowTestCase {

	public void testStepDetailsOfARunningFlow() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("追加");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		String page = get("/system/flow/appendFlowStepAction.do?tolist=1&objecttype=1&objectID=" + projectid + "&flowid=" + wfid + "&stepids=" + step);
		assertTrue(page, page.contains("id=\"stepshow\">" + step + "<") && page.contains("id=\"stepdlist\"><table border=\"1\"><tr>"));
		assertTrue(page, page.contains("WorkStepDetailVO"));
		assertEquals(page, 2, page.replaceAll("(?s).*id=\"stepdlist\">(.*?) id=\".*", "$1").split("<th>WorkStepDetailVO</th>").length);

		page = post("/system/flow/appendWorkFlowAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "tostop", "1");
		assertFalse(page, page.contains("id=\"flowlist\""));
		assertEquals("1", queryOne("select status from obj_workflow where wfid=?", wfid));
	}
}
