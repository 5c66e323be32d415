package com.galnevia.web.action.phase;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Workflows started from a phase screen (phaseWorkFlowService): the next steps of an enabled flow, then the
 * phase form that names the first step's handler and starts the flow on the object.
 */
public class PhaseWorkFlowTest extends OldFlowTestCase {

	public void testStartAFlowFromThePhaseForm() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("阶段流程");
		String page = post("/phase/startWorkFlowAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1", "projectID", "" + projectid);
		assertTrue(page, page.contains("id=\"steplist\">com.galnevia.workflow.util.StepUserList") && page.contains("id=\"flowid\">" + f[0] + "<"));

		page = post("/phase/startPhaseFormAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1", "projectID", "" + projectid,
				"ustepid", "" + f[1], "productpm", "1", "description", "请审核");
		assertTrue(page, page.contains("<title>success</title>"));
		String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=? and objecttype=1", f[0], projectid);
		assertNotNull(wfid);
		assertEquals("请审核", queryOne("select remark from obj_wfstep_remark where objectid=? and wfid=?", projectid, wfid));
	}

	/** The approval processes of a phase, and the details of the first (flowManageService). */
	public void testProcessesOfAPhase() throws Exception {
		login();
		int projectid = newProject("阶段评审");
		int phaseid = nextId("pj_phase", "phaseid", 800000), template = nextId("cfg_process", "processtemplateid", 800000);
		exec("insert into pj_phase(phaseid,projectid,phasename,parentphaseid,delflag) values(?,?,'设计',0,0)", phaseid, projectid);
		exec("insert into cfg_process(processtemplateid,processname,approvaltype,delflag) values(?,'阶段评审',1,0)", template);
		exec("insert into pj_process(processid,processtemplateid,projectid,projectphaseid,processstatus,stepnum,currentstep,userid,workflowdate)"
				+ " values(?,?,?,?,1,2,1,1,sysdate)", template, template, projectid, phaseid);
		String page = get("/phase/phaseWorkFlowAction.do?projectID=" + projectid + "&phaseID=" + phaseid);
		assertTrue(page, page.contains("<th>processType</th><td>评审流程</td>") && page.contains("<th>status</th><td>发起</td>")
				&& page.contains("id=\"processInfoList\"><table"));
	}

	/** A step's post functions "next phase starts" and "next phase's status" (PhaseNextStartFunction, PhaseNextStatFunction) take the phase after the flow's phase in sequence key order. */
	public void testNextPhaseFunctionsTakeThePhaseAfterTheFlowsPhase() throws Exception {
		login();
		int flowid = newFlow("下一阶段");
		int s = addStep(flowid, "审核", "A1");
		route(flowid, 1, 1, s);
		route(flowid, s, 4, 10001);
		handler(flowid, s, 1);
		exec("update cfg_workflow set objecttype=21 where flowid=?", flowid);
		post(W + "/flowStepProAction.do", "flowid", "" + flowid, "objecttype", "21", "stepid", "" + s, "condcode", "SYS_NULL",
				"cho", "com.galnevia.process.wbs.phase.dao.PhaseNextStartFunction");
		exec("delete from cfg_wfstep_func where objecttype=21 and funccode='PhaseNextStatFunction'");
		exec("insert into cfg_wfstep_func(objecttype,funccode,funcname,classname,functype) values(21,'PhaseNextStatFunction','下一阶段状态','com.galnevia.process.wbs.phase.dao.PhaseNextStatFunction',1)");
		post(W + "/flowStepProAction.do", "flowid", "" + flowid, "objecttype", "21", "stepid", "" + s, "condcode", "SYS_NULL",
				"cho", "PhaseNextStatFunction", "statuschange", "1");
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int projectid = newProject("下一阶段");
		int p1 = nextId("pj_phase", "phaseid", 800000);
		String[][] phases = { { "需求", "10000001" }, { "需求调研", "100000010001" }, { "设计", "10000002" }, { "编码", "10000003" } };
		for (int i = 0; i < phases.length; i++)
			exec("insert into pj_phase(phaseid,projectid,phasename,parentphaseid,phaseorstep,sequencekey,currentphase,delflag) values(?,?,?,?,0,?,?,0)",
					p1 + i, projectid, phases[i][0], i == 1 ? p1 : 0, phases[i][1], i == 2 ? 1 : 0);
		post(WS + "/startWorkFlowAction.do", "flowid", "" + flowid, "objectID", "" + (p1 + 2), "objecttype", "21");
		String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=? and objecttype=21", flowid, p1 + 2);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, s);
		post(WS + "/stepOverAction.do", "objecttype", "21", "objectID", "" + (p1 + 2), "flowid", wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "remark", "同意");
		post(WS + "/processPersonAction.do", "objecttype", "21", "objectID", "" + (p1 + 2), "flowid", wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "save", "1", "noperson", "1");
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
		assertEquals("编码", queryOne("select phasename from pj_phase where projectid=? and currentphase=1", projectid));
		assertEquals("编码", queryOne("select phasename from pj_phase where projectid=? and phasestatus=1", projectid));
	}

	/** A flow id that is not a number is answered with the error. */
	public void testFlowIdNotANumber() throws Exception {
		login();
		String page = post("/phase/startWorkFlowAction.do", "flowid", "x", "objectID", "1", "objecttype", "1", "projectID", "1");
		assertTrue(page, page.contains("For input string"));
	}

	/**
	 * Without their flows (阶段切换, 交付物提交, 里程碑完成) a phase's switch, its deliverables' submission and a milestone's
	 * completion take effect at once: the target becomes the only current phase, the phase is set to status 1, the
	 * milestone gets the given day as its actual start and end.
	 */
	public void testPhaseSwitchesWithoutTheirFlows() throws Exception {
		login();
		int p = newProject("阶段切换");
		int a = nextId("pj_phase", "phaseid", 800000);
		for (int i = 0; i < 3; i++) {
			exec("insert into pj_phase(phaseid,projectid,phasename,parentphaseid,sequencekey,currentphase,phasestatus,delflag) values(?,?,?,0,?,?,0,0)",
					a + i, p, "阶段" + i, "000" + (i + 1), i == 0 ? 1 : 0);
		}
		String page = get("/phase/updatePjPhaseAction.do?projectID=" + p + "&phaseID=" + a + "&tophaseID=" + (a + 1));
		assertTrue(page, page.contains("<th>flowid</th><td>0</td>"));
		assertEquals("0 0,1 1,0 0", queryOne("select wm_concat(currentphase||' '||phasestatus) from (select * from pj_phase where projectid=? order by phaseid) t", p));

		assertEquals("0", get("/phase/getWorkFLowFlagAction.do?projectID=" + p + "&phaseID=" + (a + 2)).trim());
		assertEquals("1", queryOne("select phasestatus from pj_phase where phaseid=?", a + 2));

		get("/phase/getStartWorkFLowAction.do?projectID=" + p + "&phaseID=" + (a + 2) + "&objecttype=23&actualenddate=2026-02-20");
		assertEquals("2026-02-20 2026-02-20", queryOne("select to_char(actualstartdate,'yyyy-mm-dd')||' '||to_char(acutalenddate,'yyyy-mm-dd') from pj_phase where phaseid=?", a + 2));
	}
}
