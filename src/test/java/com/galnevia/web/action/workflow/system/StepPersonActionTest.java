package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "hand a step over to another handler": the step instance is closed and the step waits again for the new handler.
 */
public class StepPersonActionTest extends OldFlowTestCase {

	/**
	 * One of two steps running side by side after a split is handed over; the other keeps running. Then the other
	 * is handed over too: the flow's step list (appendFlowStepAction) shows each step once, with its new handler.
	 */
	public void testHandOverOneOfTwoParallelSteps() throws Exception {
		exec("insert into org_userinfo(userid,username,delflag) values(93171,'接手人',0)");
		try {
			handOverBothParallelSteps();
		} finally {
			exec("delete from org_userinfo where userid=93171");
		}
	}

	private void handOverBothParallelSteps() throws Exception {
		login();
		int[] f = splitFlow("会签");
		int flowid = f[0], p1 = f[1], p2 = f[2];
		int projectid = newProject("会签");
		int wfid = start(flowid, projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, p2);

		Thread.sleep(1100); // each hand-over in a second of its own: the step list is read in order of change
		post(WS + "/stepPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "stepidd", step,
				"newowner", "93171", "newownerName", "", "remark", "转交");
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
		assertEquals("93171", queryOne("select userid from obj_wfstep where wfid=? and stepid=? and status=1", wfid, p2));
		assertEquals("1", queryOne("select status from obj_wfstep where wfid=? and stepid=?", wfid, p1));

		Thread.sleep(1100);
		step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, p1);
		post(WS + "/stepPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "stepidd", step,
				"newowner", "1", "newownerName", "", "remark", "转交");
		String page = get("/system/flow/appendFlowStepAction.do?objecttype=1&objectID=" + projectid + "&flowid=" + wfid);
		assertTrue(page, page.contains("<th>principal</th><td>接手人</td>"));
	}

	/**
	 * One branch of a split is sent back and submitted again while the other still runs, so that step runs twice; the
	 * newer instance handed over waits for its new handler, and the older one keeps running as it was.
	 */
	public void testHandOverOneOfTwoInstancesOfAStep() throws Exception {
		exec("insert into org_userinfo(userid,username,delflag) values(93172,'接手人',0)");
		int projectid = newProject("退回会签");
		try {
			login();
			int flowid = newFlow("退回会签");
			int a = addStep(flowid, "提交", "A1");
			post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepname", "分支", "stepcode", "S1", "steptype", "9",
					"description", "分支", "indata", "", "viewdata", "", "className", "", "functionName", "");
			int p1 = addStep(flowid, "会签甲", "P1");
			int p2 = addStep(flowid, "会签乙", "P2");
			route(flowid, 1, 1, a);
			route(flowid, a, 4, a + 1);
			post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + (a + 1), "steptype", "9", "cho", "SYS_NULL",
					"many", "" + p1, "many", "" + p2, "nexttype", "2");
			route(flowid, p1, 4, 10001);
			post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + p2, "steptype", "4", "cho", "SYS_REFUSE", "onlyone", "" + a, "nexttype", "1");
			route(flowid, p2, 4, 10001);
			assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
			int wfid = start(flowid, projectid);
			act(projectid, wfid, a, "3");
			act(projectid, wfid, p2, "2");
			act(projectid, wfid, a, "3");
			String first = queryOne("select min(wfstepid) from obj_wfstep where wfid=? and stepid=? and status=1", wfid, p1);
			String step = queryOne("select max(wfstepid) from obj_wfstep where wfid=? and stepid=? and status=1", wfid, p1);
			assertFalse(first.equals(step));

			post(WS + "/stepPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "stepidd", step,
					"newowner", "93172", "newownerName", "", "remark", "转交");
			assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
			assertEquals("93172", queryOne("select userid from obj_wfstep where wfid=? and stepid=? and status=1 and wfstepid>?", wfid, p1, step));
			assertEquals("0", queryOne("select refwfstepid from obj_wfstep where wfstepid=?", first));
		} finally {
			for (String t : new String[] { "obj_wfstep", "obj_wfstep_exp", "obj_wfstep_remark", "obj_workflow" })
				exec("delete from " + t + " where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
			exec("delete from org_userinfo where userid=93172");
		}
	}

	/** The home page's change of a step's handler (updateWorkFlowInfoAction) hands the step over and logs it. */
	public void testHandOverFromTheHomePage() throws Exception {
		exec("insert into org_userinfo(userid,username,delflag) values(93173,'首页接手人',0)");
		try {
			login();
			int[] f = enabledFlow();
			int wfid = start(f[0], newProject("首页转交"));
			String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
			assertEquals("success", post("/mywork/updateWorkFlowInfoAction.do", "wfid", "" + wfid, "wfstepid", step, "stepUserid", "93173").trim());
			assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
			assertEquals("93173", queryOne("select userid from obj_wfstep where wfid=? and stepid=? and status=1", wfid, f[1]));
			assertEquals("1", queryOne("select count(*) from sys_log_temp where modulename='修改审批人' and content like ?", "%将步骤处理人更改为:首页接手人"));
		} finally {
			exec("delete from org_userinfo where userid=93173");
		}
	}

	/** Submits the running instance of a step (dotype 3) or sends it back (2). */
	private void act(int projectid, int wfid, int stepid, String dotype) throws Exception {
		String step = queryOne("select max(wfstepid) from obj_wfstep where wfid=? and stepid=? and status=1", wfid, stepid);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "fstepid", step,
				"dotype", dotype, "remark", "r");
		post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "fstepid", step,
				"dotype", dotype, "save", "1", "noperson", "1");
	}

	public void testHandOverWithQuoteInRemark() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("转交引号");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/stepPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", step, "stepidd", step,
				"newowner", "1", "newownerName", "", "remark", "It's yours 用户's");
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
		assertEquals("It's yours 用户's", queryOne("select remark from obj_wfstep_remark where wfid=? and wfstepid=?", wfid, step));
	}
}
