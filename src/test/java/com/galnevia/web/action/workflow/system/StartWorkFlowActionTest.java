package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "start a flow on an object": the instance, the finished start step and the first step waiting for its handler.
 */
public class StartWorkFlowActionTest extends OldFlowTestCase {

	public void testStartOnAProject() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("立项");
		String page = post(WS + "/startWorkFlowAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1");
		assertTrue(page, page.contains("id=\"nextstep\">" + f[1] + "<"));
		assertTrue(page, page.contains("/project/system/flow/appendFlowStepAction.do?flowid="));
		String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=? and status=1 and delflag=0", f[0], projectid);
		assertNotNull(wfid);
		assertEquals("2", queryOne("select status from obj_wfstep where wfid=? and stepid=1", wfid));
		assertEquals("发起流程", queryOne("select oper from obj_wfstep where wfid=? and stepid=1", wfid));
		assertEquals("1", queryOne("select status from obj_wfstep where wfid=? and stepid=?", wfid, f[1]));
		assertEquals("1", queryOne("select userid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]));
	}

	/** A task form starts the enabled flow of its task-sheet type; a type with none is refused. */
	public void testTaskFormWithoutAMatchingFlow() throws Exception {
		login();
		String r = post(WS + "/taskform/createTaskFormAction.do", "tscode", "NO_SUCH_TYPE", "objectID", "1");
		assertEquals("该任务单没有匹配的流程!", r.trim());
	}

	/** Starting with the handlers chosen on the start page shows the first step's description, as the plain start does. */
	public void testStartWithChosenHandlersShowsStepDescription() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("选人");
		try {
			String page = post(WS + "/saveProcessPersonAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1",
					"stepsID", "" + f[1], "productpm" + f[1], "1");
			assertTrue(page, page.contains("id=\"description\">审核<"));
		} finally {
			exec("delete from obj_wfstep where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_exp where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_remark where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_workflow where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
		}
	}
}
