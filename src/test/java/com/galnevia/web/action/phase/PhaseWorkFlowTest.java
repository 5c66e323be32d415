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

	/** A flow id that is not a number is answered with the error. */
	public void testFlowIdNotANumber() throws Exception {
		login();
		String page = post("/phase/startWorkFlowAction.do", "flowid", "x", "objectID", "1", "objecttype", "1", "projectID", "1");
		assertTrue(page, page.contains("For input string"));
	}
}
