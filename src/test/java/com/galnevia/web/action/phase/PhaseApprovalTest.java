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

		// a review refused on its last step is refused, and its phase stays open
		ph = String.valueOf(newPhase(pid, "设计", 2, "2026-03-02", "2026-04-30", 0));
		post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph, "processID", "3", "flowType", "5", "remark", "设计完成", "userID", "1", "pjType", "1");
		proc = queryOne("select processid from pj_process where projectphaseid=?", ph);
		post("/wbs/approvalWorkFlowAction.do", "projectID", p, "phaseID", ph, "contractID", "0", "pjprocessid", proc, "stepnum", "1", "stat", "3", "remark", "不同意", "userID", "0");
		assertEquals("3 0", queryOne("select concat(processstatus, ' ', (select phasestatus from pj_phase where phaseid=?)) from pj_process where processid=?", ph, proc));
	}

	/** A new phase (approval status 0) is offered the shipped phase review (type 3) on its process selection page. */
	public void testNewPhaseIsOfferedTheReview() throws Exception {
		long pid = newProject("评审可选项目");
		long phase = newPhase(pid, "需求", 1, "2026-01-05", "2026-02-27", 0);
		String page = post("/wbs/selProcessAction.do", "projectID", String.valueOf(pid), "phaseID", String.valueOf(phase), "procType", "-1");
		assertTrue(page, page.contains("<th>processname</th><td>阶段评审</td>"));
	}

	/**
	 * A phase's 66 alert goes to whom the step now belongs: the approver handed step 2 while step 1 is approved, and
	 * the approver given step 1 when a refused process is started again (the approver stored before was told).
	 */
	public void testAlertGoesToTheApproverNowOnTheStep() throws Exception {
		String other = com.galnevia.web.action.system.workflow.ObjectApprovalTest.offlineUser("phhand");
		long pid = newProject("阶段换人项目");
		String p = String.valueOf(pid), handed = String.valueOf(newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0)),
				restarted = String.valueOf(newPhase(pid, "编码", 2, "2026-03-02", "2026-04-30", 0));
		boolean had = com.galnevia.web.action.system.workflow.ObjectApprovalTest.alertRule66();
		try {
			for (String ph : new String[] { handed, restarted })
				post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph, "processID", "2", "flowType", "5",
						"remark", "请审批", "userID", "1", "userID", "1", "pjType", "1");
			String proc = queryOne("select processid from pj_process where projectphaseid=?", handed);
			post("/wbs/approvalWorkFlowAction.do", "projectID", p, "phaseID", handed, "contractID", "0", "pjprocessid", proc, "stepnum", "1",
					"stat", "2", "remark", "交给下一位", "userID", other);
			proc = queryOne("select processid from pj_process where projectphaseid=?", restarted);
			post("/wbs/approvalWorkFlowAction.do", "projectID", p, "phaseID", restarted, "contractID", "0", "pjprocessid", proc, "stepnum", "1",
					"stat", "3", "remark", "拒绝", "userID", "0");
			post("/wbs/restartApprovalProcAction.do", "projectID", p, "phaseID", restarted, "contractID", "0", "pjprocessid", proc,
					"flowType", "5", "remark", "重新发起", "userID", other, "userID", "1", "pjType", "1");
			for (String ph : new String[] { handed, restarted })
				assertEquals(ph, "1", queryOne("select count(*) from pj_alert where trigertype=66 and relatedid=? and relateperson=?", ph, other));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=66 and projectid=?)", pid);
			exec("delete from pj_alert where trigertype=66 and projectid=?", pid);
			com.galnevia.web.action.system.workflow.ObjectApprovalTest.dropAlertRule66(had);
		}
	}

	/** A phase's process of a type without a phase status switch (项目暂停, type 2) leaves the phase's status, approved or forced. */
	public void testProcessWithoutPhaseSwitchKeepsThePhaseStatus() throws Exception {
		long pid = newProject("暂停流程项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		long phase2 = newPhase(pid, "编码", 2, "2026-03-02", "2026-04-30", 0);
		String p = String.valueOf(pid), ph = String.valueOf(phase), ph2 = String.valueOf(phase2);
		post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph, "processID", "2", "flowType", "5",
				"remark", "暂停", "userID", "1", "pjType", "1");
		String proc = queryOne("select processid from pj_process where projectid=? and projectphaseid=?", pid, phase);
		post("/wbs/approvalWorkFlowAction.do", "projectID", p, "phaseID", ph, "contractID", "0", "pjprocessid", proc, "stepnum", "1",
				"stat", "2", "remark", "同意", "userID", "0");
		assertEquals("6", queryOne("select processstatus from pj_process where processid=?", proc));
		assertEquals("0", queryOne("select phasestatus from pj_phase where phaseid=?", phase));

		post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph2, "processID", "2", "flowType", "5",
				"remark", "暂停", "userID", "1", "pjType", "1");
		proc = queryOne("select processid from pj_process where projectid=? and projectphaseid=?", pid, phase2);
		post("/wbs/forceApprovalWorkFlowAction.do", "projectID", p, "phaseID", ph2, "contractID", "0", "pjprocessid", proc,
				"stat", "4", "remark", "强制");
		assertEquals("4", queryOne("select processstatus from pj_process where processid=?", proc));
		assertEquals("0", queryOne("select phasestatus from pj_phase where phaseid=?", phase2));
	}

	/** The phase page's own force approval closes the phase's process. */
	public void testPhasePageForcesTheProcess() throws Exception {
		long pid = newProject("强制阶段项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		String p = String.valueOf(pid);
		post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", String.valueOf(phase), "processID", "2", "flowType", "5",
				"remark", "暂停", "userID", "1", "pjType", "1");
		String proc = queryOne("select processid from pj_process where projectid=? and projectphaseid=?", pid, phase);
		String page = post("/phase/forceApprovalWorkFlowAction.do", "projectID", p, "pjprocessid", proc, "stat", "4", "remark", "强制");
		assertTrue(page, page.contains("<title>success</title>"));
		assertEquals("4", queryOne("select processstatus from pj_process where processid=?", proc));
	}

	/** The phase page's reset takes a running review back to its first step, logged; a finished review is not reset. */
	public void testPhasePageResetsTheProcess() throws Exception {
		long pid = newProject("重置阶段项目");
		long phase = newPhase(pid, "设计", 1, "2026-01-05", "2026-02-27", 0);
		String p = String.valueOf(pid), ph = String.valueOf(phase);
		post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", ph, "processID", "3", "flowType", "5",
				"remark", "设计完成", "userID", "1", "pjType", "1");
		String proc = queryOne("select processid from pj_process where projectid=? and projectphaseid=?", pid, phase);
		String page = post("/phase/resetApprovalWorkFlowAction.do", "projectID", p, "pjprocessid", proc, "remark", "重新评审");
		assertTrue(page, page.contains("<td id=\"return\">true</td>"));
		assertEquals("0 1", queryOne("select concat(processstatus, ' ', currentstep) from pj_process where processid=?", proc));
		assertEquals("0", queryOne("select count(*) from pj_approvalinfo where processid=? and status<>0", proc));
		assertEquals("重新评审", queryOne("select remark from pj_processaudit where processid=? and opt='重置'", proc));

		exec("update pj_process set processstatus=6 where processid=?", proc);
		page = post("/phase/resetApprovalWorkFlowAction.do", "projectID", p, "pjprocessid", proc, "remark", "再次重置");
		assertTrue(page, page.contains("<td id=\"return\">false</td>"));
		assertEquals("6", queryOne("select processstatus from pj_process where processid=?", proc));
	}
}
