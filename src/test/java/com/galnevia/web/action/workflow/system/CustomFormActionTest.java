package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "a step's custom form is saved": its values are held in flowstep_custom, one row per flow and step, for the step
 * submit that follows (handed on as c_id).
 */
public class CustomFormActionTest extends OldFlowTestCase {

	public void testValuesAreHeldForTheStep() throws Exception {
		login();
		int flowid = newFlow("自定义表单");
		int step = addStep(flowid, "审核", "C1");
		String page = post(WS + "/customFormAction.do", "flowid", "" + flowid, "stepid", "" + step, "c_def", "甲", "c_def", "乙");
		String cid = queryOne("select c_id from flowstep_custom where flowid=? and stepid=?", flowid, step);
		assertTrue(page, page.contains("id=\"c_id\">" + cid + "<"));
		assertEquals("2|甲|乙", queryOne("select concat_ws('|', colcount, c_def0, c_def1) from flowstep_custom where c_id=?", cid));
		// saved again, the step's values replace the earlier ones
		post(WS + "/customFormAction.do", "flowid", "" + flowid, "stepid", "" + step, "c_def", "丙");
		assertEquals("1|1|丙|0", queryOne("select concat_ws('|', count(*), max(colcount), max(c_def0), count(c_def1)) from flowstep_custom where flowid=? and stepid=?", flowid, step));
	}
}
