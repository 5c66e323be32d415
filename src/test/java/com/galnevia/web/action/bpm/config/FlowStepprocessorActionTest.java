package com.galnevia.web.action.bpm.config;

import com.galnevia.web.action.bpm.BpmTestCase;

/**
 * Job "step handlers, line conditions, step actions": steps drawn in the modeller get their handlers, their
 * actions in order, and lines their names; each shape is mapped to its step or line.
 */
public class FlowStepprocessorActionTest extends BpmTestCase {

	private static final String C = "/bpm/config";

	private String handler(int flowid, String shape, String stepid, String type, String lastperson) throws Exception {
		return post(C + "/flowStepprocessorAction.do", "method", "saveProcessor", "flowid", "" + flowid, "shapeid", shape, "stepid", stepid,
				"firperson", type, "productpm", "1", "lastperson", lastperson, "setmodel", "0", "processingmode", "0", "mustinput", "0");
	}

	public void testHandlersActionsAndLines() throws Exception {
		login();
		int flowid = newFlow("S" + System.currentTimeMillis(), null, -1);
		String r = handler(flowid, "sid-check", "-1", "1", "0");
		assertTrue(r, r.startsWith("{result:true,stepid:"));
		String s1 = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-check'", flowid);
		assertEquals("{result:true,stepid:" + s1 + "}", r.trim());
		handler(flowid, "sid-approve", "-1", "2", "1");
		String s2 = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-approve'", flowid);
		assertEquals("1", queryOne("select initusertype from cfg_wfs_user where flowid=? and stepid=?", flowid, s1));
		assertEquals("2", queryOne("select initusertype from cfg_wfs_user where flowid=? and stepid=?", flowid, s2));
		assertEquals("1", queryOne("select lastuserflag from cfg_wfs_user where flowid=? and stepid=?", flowid, s2));
		assertEquals("{result:true,stepid:" + s1 + "}", handler(flowid, "sid-check", s1, "1", "1").trim());
		assertEquals("1", queryOne("select lastuserflag from cfg_wfs_user where flowid=? and stepid=?", flowid, s1));

		String a = C + "/wFStepActionManagerAction.do";
		post(a, "method", "addWFStepAction", "objecttype", "1", "flowid", "" + flowid, "stepid", s1, "cho", "SYS_STAT", "statuschange", "2",
				"condcode", "SYS_NULL", "sequenctkey", "", "shapeid", "sid-check");
		post(a, "method", "addWFStepAction", "objecttype", "1", "flowid", "" + flowid, "stepid", s1, "cho", "SYS_BASE", "baseobject", "1",
				"baseobject", "2", "condcode", "SYS_NULL", "sequenctkey", "", "shapeid", "sid-check");
		assertEquals("1,2", queryOne("select funcpara from cfg_wfs_action where flowid=? and stepid=? and sequencekey=2", flowid, s1));
		String list = get(a + "?method=getWFStepActionList&entityID=1&flowID=" + flowid + "&stepID=" + s1);
		assertTrue(list, list.startsWith("{totalProperty:2,") && list.contains("'funccode':'SYS_BASE','sequencekey':'2'")
				&& list.contains("'funcname':'生成基准'") && list.contains("'funcname':'状态设置'"));
		post(a, "method", "upOrDownWFStepAction", "flowID", "" + flowid, "stepID", s1, "sequencekey", "2", "opt", "up");
		assertEquals("SYS_BASE", queryOne("select funccode from cfg_wfs_action where flowid=? and stepid=? and sequencekey=1", flowid, s1));
		post(a, "method", "upOrDownWFStepAction", "flowID", "" + flowid, "stepID", s1, "sequencekey", "1", "opt", "down");
		assertEquals("SYS_STAT", queryOne("select funccode from cfg_wfs_action where flowid=? and stepid=? and sequencekey=1", flowid, s1));

		r = post(C + "/flowLineAction.do", "method", "saveEditParaInfo", "flowid", "" + flowid, "entityid", "1", "lineid", "-1", "linecode", "line-pass", "linename", "pass");
		String lineid = queryOne("select stepid from map_flowstep where flowid=? and stepcode='line-pass'", flowid);
		assertEquals("{result:'success',lineid:'" + lineid + "'}", r.trim());
		assertEquals("pass", queryOne("select linename from cfg_wfline_info where flowid=? and lineid=?", flowid, lineid));
	}

	public void testStepHandledByGroupsNamesEachGroup() throws Exception {
		login();
		int flowid = newFlow("G" + System.currentTimeMillis(), null, -1);
		try {
			exec("insert into obj_wfgroup (groupid,groupname,delflag) values (96101,'审核组',0),(96102,'财务组',0)");
			handler(flowid, "sid-group", "-1", "4", "0");
			String s = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-group'", flowid);
			post(C + "/flowStepprocessorAction.do", "method", "saveProcessor", "flowid", "" + flowid, "shapeid", "sid-group", "stepid", s,
					"firperson", "4", "productpm", "96101,96102", "lastperson", "0", "setmodel", "0", "processingmode", "0", "mustinput", "0");
			String page = get(C + "/flowStepprocessorAction.do?method=getFlowStepProcessInfo&entityid=1&shapeid=sid-group&flowid=" + flowid + "&stepid=" + s);
			assertTrue(page, page.contains("id=\"initusername\">审核组,财务组<") || page.contains("id=\"initusername\">财务组,审核组<"));
		} finally {
			exec("delete from obj_wfgroup where groupid in (96101,96102)");
		}
	}

	public void testStepActionNamesItsOpinion() throws Exception {
		login();
		int flowid = newFlow("O" + System.currentTimeMillis(), null, -1);
		handler(flowid, "sid-approve", "-1", "1", "0");
		String s = queryOne("select stepid from map_flowstep where flowid=? and stepcode='sid-approve'", flowid);
		String a = C + "/wFStepActionManagerAction.do";
		post(a, "method", "addWFStepAction", "objecttype", "1", "flowid", "" + flowid, "stepid", s, "cho", "SYS_STAT", "statuschange", "2",
				"condcode", "SYS_AGREE", "sequenctkey", "", "shapeid", "sid-approve");
		String list = get(a + "?method=getWFStepActionList&entityID=1&flowID=" + flowid + "&stepID=" + s);
		assertTrue(list, list.contains("'condcode':'SYS_AGREE'") && list.contains("'condname':'批准'"));
	}

	/** A step handled by a hundred users keeps the whole list of their ids. */
	public void testStepOfAHundredHandlersKeepsThemAll() throws Exception {
		login();
		int flowid = newFlow("H" + System.currentTimeMillis(), null, -1);
		StringBuilder ids = new StringBuilder("10001");
		for (int i = 10002; i <= 10100; i++)
			ids.append(',').append(i);
		String r = post(C + "/flowStepprocessorAction.do", "method", "saveProcessor", "flowid", "" + flowid, "shapeid", "sid-all", "stepid", "-1",
				"firperson", "1", "productpm", ids.toString(), "lastperson", "0", "setmodel", "0", "processingmode", "0", "mustinput", "0");
		assertTrue(r, r.startsWith("{result:true,stepid:"));
		assertEquals(ids.toString(), queryOne("select inituserid from cfg_wfs_user where flowid=?", flowid));
	}
}
