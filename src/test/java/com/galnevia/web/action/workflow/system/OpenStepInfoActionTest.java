package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "list and open an object's flows and steps": the running flow's steps and one step's details.
 */
public class OpenStepInfoActionTest extends OldFlowTestCase {

	public void testStepsOfARunningFlow() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("查看");
		int wfid = start(f[0], projectid);
		String page = get("/system/flow/appendFlowStepAction.do?tolist=1&objecttype=1&objectID=" + projectid + "&flowid=" + wfid);
		assertTrue(page, page.contains("id=\"steplist\""));
		assertTrue(page, page.contains("系统管理员"));
		assertTrue(page, page.contains("id=\"objectID\">" + projectid + "<"));

		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		page = post(WS + "/openStepInfoAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step);
		assertEquals(page, 2, page.split("<th>WorkStepDetailVO</th>").length);
	}
}
