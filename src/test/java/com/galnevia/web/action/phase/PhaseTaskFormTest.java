package com.galnevia.web.action.phase;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Task forms of a phase: a task form of a configured type started from the phase is written, its type's flow
 * started at the chosen step and the form linked to the phase; the phase's list shows it on that step.
 */
public class PhaseTaskFormTest extends OldFlowTestCase {

	public void testStartAndListATaskFormOfAPhase() throws Exception {
		exec("insert into ts_tstype(tstypeid, tscode, tsname, tsaction, staction, remark, flag) values (931601, 'TS9316', '评审单', '', '', '', 0)");
		exec("insert into workprocess(objectid, classid, classname, description, defaultstatid, delflag) values (931601, 931611, '评审单', '', 931621, 0)");
		exec("insert into workprocess_stat(objectid, statid, statname, description, flag, delflag) values (931601, 931621, '待评审', '', 1, 0)");
		login();
		int flowid = newFlow("评审单");
		int step = addStep(flowid, "评审", "R1");
		route(flowid, 1, 1, step);
		route(flowid, step, 4, 10001);
		handler(flowid, step, 1);
		exec("update cfg_workflow set objecttype=931601 where flowid=?", flowid);
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int p = newProject("阶段任务单项目");
		int phase = nextId("pj_phase", "phaseid", 931600);
		exec("insert into pj_phase(phaseid,projectid,parentphaseid,phasename,phaseorstep,sequencekey,delflag) values(?,?,0,'设计',0,'0001',0)", phase, p);

		String page = get("/phase/getTsListAction.do?projectID=" + p + "&phaseID=" + phase);
		assertTrue(page, page.contains("评审单"));

		page = post("/phase/startPhaseTaskFormAction.do", "objecttype", "931601", "flowid", "" + flowid, "taskformcode", "PS-1",
				"taskformname", "设计评审", "ustepid", "" + step, "productpm", "1", "zx", "1", "fromType", "phase",
				"projectID", "" + p, "phaseID", "" + phase);
		assertTrue(page, page.contains("<td id=\"fromType\">phase</td>"));
		String tsid = queryOne("select tsid from ts_baseinfo where tscode='PS-1' and tstype=931611");
		assertEquals("1", queryOne("select count(*) from sc_phaselinktasks where projectid=? and phaseid=? and tsid=?", p, phase, tsid));
		assertEquals("1", queryOne("select count(*) from obj_wfstep where objecttype=931601 and objectid=? and stepid=? and status=1", tsid, step));

		page = get("/phase/getObjTasksAction.do?projectID=" + p + "&objectID=" + phase);
		assertTrue(page, page.contains("<th>tsname</th><td>设计评审</td>"));
		assertTrue(page, page.contains("<th>stepname</th><td>评审</td></tr><tr><th>stepusername</th><td>系统管理员</td>"));
	}
}
