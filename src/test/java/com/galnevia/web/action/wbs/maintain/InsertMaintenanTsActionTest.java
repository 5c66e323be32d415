package com.galnevia.web.action.wbs.maintain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "save a maintenance request and start its flow": the request is written and the chosen flow runs on it
 * (object type 12), its first step done.
 */
public class InsertMaintenanTsActionTest extends OldFlowTestCase {

	public void testSaveStartsTheFlowOnTheRequest() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("维护流程");
		Matcher m = Pattern.compile("id=\"maintainID\">(\\d+)<").matcher(post("/wbs/maintain/getMaintenanTsVOAction.do", "projectID",
				"" + projectid, "maintainID", "0", "newadd", "1", "fromType", "request"));
		assertTrue(m.find());
		String id = m.group(1);
		String page = post("/wbs/maintain/insertMaintenanTsAction.do", "projectID", "" + projectid, "maintainID", id, "maintainName", "流程维护",
				"description", "说明", "maintaintype", "1", "status", "1", "assignuserid", "1", "owner", "1", "quanxian", "2_1_1_2_2_2_2",
				"newadd", "1", "fromType", "request", "flowid", "" + f[0], "ustepid", "10001", "zx", "0");
		assertTrue(page, page.contains("成功保存"));
		assertEquals("流程维护", queryOne("select name from pj_maintain where maintainid=? and projectid=?", id, projectid));
		String wfid = queryOne("select wfid from obj_workflow where objecttype=12 and objectid=? and flowid=?", id, f[0]);
		assertEquals("2", queryOne("select status from obj_wfstep where wfid=? and stepid=?", wfid, f[1]));
		assertEquals("1", queryOne("select status from obj_wfstep where wfid=? and stepid=?", wfid, f[2]));
	}
}
