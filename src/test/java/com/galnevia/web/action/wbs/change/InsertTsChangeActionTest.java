package com.galnevia.web.action.wbs.change;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "save a change and turn its flow on": after the step is done the page sends the browser to the
 * flow screen with the step that was turned.
 */
public class InsertTsChangeActionTest extends OldFlowTestCase {

	public void testTurnLinksTheFlowScreenWithTheStep() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("变更流程");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		Matcher m = Pattern.compile("id=\"changeID\">(\\d+)<").matcher(post("/wbs/change/getChangeVOAction.do", "projectID", "" + projectid,
				"changeID", "0", "fromType", "project", "variType", "0"));
		assertTrue(m.find());
		String page = post("/wbs/change/insertTsChangeAction.do", "changeID", m.group(1), "projectID", "" + projectid, "changeName", "转向",
				"changeStatus", "1", "quanxian", "2_2_1", "flowid", "" + wfid, "stepid", step, "ustepid", "10001",
				"planstartdate", "2026-12-01", "planenddate", "2026-12-20", "actualstartdate", "", "actualenddate", "");
		assertTrue(page, page.contains("appendWorkFlowAction.do?flowid=" + wfid + "&stepid=" + step + "&objectID=" + m.group(1)));
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
	}
}
