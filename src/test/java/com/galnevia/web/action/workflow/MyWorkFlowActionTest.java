package com.galnevia.web.action.workflow;

/**
 * Job "my pending steps": a step waiting for the administrator is in his list, with its object's name.
 */
public class MyWorkFlowActionTest extends OldFlowTestCase {

	public void testPendingStepIsListed() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("待办");
		int wfid = start(f[0], projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		String list = get(W + "/myWorkFlowAction.do?method=getMyTurnList&pageSize=100");
		assertTrue(list, list.startsWith("{success:true"));
		assertTrue(list, list.contains("processId:" + wfid + ",processName:'项目审批" + f[0] + "',stepInsId:" + step1 + ",stepName:'审核'"));
		assertTrue(list, list.contains("projectName:'待办" + projectid + "'"));
		// a flow I started whose step waits for someone else is not mine to do
		int other = start(f[0], newProject("他人"));
		exec("update obj_wfstep set userid=0 where wfid=? and stepid=?", other, f[1]);
		assertFalse(get(W + "/myWorkFlowAction.do?method=getMyTurnList&pageSize=100").contains("processId:" + other + ","));
	}

	/** The page size asked for reaches the list: seven pending steps all come back, not the default six. */
	public void testPageSize() throws Exception {
		login();
		int flowid = enabledFlow()[0];
		int[] wfids = new int[7];
		for (int i = 0; i < wfids.length; i++) wfids[i] = start(flowid, newProject("分页"));
		String list = get(W + "/myWorkFlowAction.do?method=getMyTurnList&pageSize=100");
		for (int wfid : wfids) assertTrue(list, list.contains("processId:" + wfid + ","));
	}
}
