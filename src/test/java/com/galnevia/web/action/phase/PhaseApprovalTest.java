package com.galnevia.web.action.phase;

import com.galnevia.web.action.wbs.ProjectTestCase;

/**
 * Approval of a phase: the review process is started for the phase and its approval completes the phase.
 */
public class PhaseApprovalTest extends ProjectTestCase {

	public void testReviewCompletesThePhase() throws Exception {
		long pid = newProject("阶段评审项目");
		long phase = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		String p = String.valueOf(pid), ph = String.valueOf(phase);
		String page = post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph, "processID", "3", "flowType", "5",
				"remark", "需求阶段完成", "userID", "1", "pjType", "1");
		assertTrue(page, page.contains("审批/评审流程已启动"));
		String proc = queryOne("select processid from pj_process where projectid=? and projectphaseid=?", pid, phase);
		assertEquals("1", queryOne("select count(*) from pj_approvalinfo where processid=? and phaseid=? and status=1", proc, phase));

		post("/wbs/approvalWorkFlowAction.do", "projectID", p, "phaseID", ph, "contractID", "0", "pjprocessid", proc, "stepnum", "1",
				"stat", "2", "remark", "同意", "userID", "0");
		assertEquals("6", queryOne("select processstatus from pj_process where processid=?", proc));
		assertEquals("1", queryOne("select phasestatus from pj_phase where phaseid=?", phase));

		page = post("/phase/getFixWorkFlowAction.do", "projectID", p, "phaseID", ph);
		assertTrue(page, page.contains("id=\"fix\">0<"));
	}
}
