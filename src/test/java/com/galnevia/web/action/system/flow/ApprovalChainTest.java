package com.galnevia.web.action.system.flow;

import com.galnevia.WebTestCase;

/**
 * Process types and approval chains: a type, a two-step chain under it, the tree, and the type that
 * cannot be deleted while a chain remains.
 */
public class ApprovalChainTest extends WebTestCase {

	public void testTypeAndChain() throws Exception {
		login();
		post("/system/flow/insertFlowTypeAction.do", "name", "立项审批", "description", "d", "relatedobject", "0", "preConditionB", "1");
		String type = queryOne("select max(type) from cfg_processtype where name='立项审批'");
		assertNotNull(type);
		post("/system/flow/addAction.do", "processname", "部门审批链", "description", "d", "type", type, "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5",
				"stepname", "经理", "remark", "r1", "userid", "1", "stepname", "总监", "remark", "r2", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='部门审批链'");
		assertEquals("2", queryOne("select count(*) from cfg_approval where processtemplateid=? and delflag=0", chain));
		assertEquals("总监", queryOne("select stepname from cfg_approval where processtemplateid=? and sequencenumber=2", chain));
		String page = post("/system/flow/getFlowTreeAction.do");
		assertTrue(page, page.contains("部门审批链"));
		page = post("/system/flow/getDetailAction.do", "processTemplateId", chain, "type", type);
		assertTrue(page, page.contains("经理"));
		// saved again with one step, the chain keeps that step alone
		post("/system/flow/updateAction.do", "processtemplateid", chain, "processname", "部门审批链", "description", "d", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1");
		assertEquals("1", queryOne("select count(*) from cfg_approval where processtemplateid=? and delflag=0", chain));

		page = post("/system/flow/deleteFlowTypeAction.do", "type", type);
		assertTrue(page, page.contains("删除失败，请确认是否还有流程节点"));
		post("/system/flow/delAction.do", "processTemplateId", chain);
		assertNull(queryOne("select processname from cfg_process where processtemplateid=?", chain));
		post("/system/flow/deleteFlowTypeAction.do", "type", type);
		assertNull(queryOne("select name from cfg_processtype where type=?", type));
	}

	public void testShippedChainOpens() throws Exception {
		login();
		String page = post("/system/flow/getDetailAction.do", "processTemplateId", "3", "type", "3");
		assertTrue(page, page.contains("项目经理审批"));
	}

	/** The shipped phase review type (3) saved as its page shows it keeps its phase status switch to 已完成. */
	public void testShippedPhaseReviewTypeKeepsItsSwitch() throws Exception {
		login();
		String page = get("/system/flow/getTypeListsAction.do?type=3");
		String[] shown = new String[3], names = { "key", "typeNameID", "typeValue" };
		for (int i = 0; i < 3; i++) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<th>" + names[i] + "</th><td>([^<]*)</td>").matcher(page);
			assertTrue(page, m.find());
			shown[i] = m.group(1);
		}
		try {
			post("/system/flow/updateFlowTypeAction.do", "type", "3", "name", "阶段评审", "description", "阶段完成评审", "relatedobject", "2",
					"executeNumber", "1", "prePhase", "0", names[0], shown[0], names[1], shown[1], names[2], shown[2]);
			assertEquals("已完成", queryOne("select objectname from cfg_procconvert where type=3 and typename='阶段状态切换'"));
		} finally {
			exec("delete from cfg_procconvert where type=3");
			exec("insert into cfg_procconvert(convertid, type, typename, objectname, objecttype, relatedobject, sequencekey, tempconvertid) "
					+ "values (2, 3, '阶段状态切换', '已完成', 0, '2', '0001', 201)");
			exec("update cfg_processtype set execcondition=null, prephase='0', lockobject=null, modifydate=null, modifyperson=null where type=3");
		}
	}

	public void testChainOfElevenStepsKeepsItsOrder() throws Exception {
		login();
		java.util.List<String> p = new java.util.ArrayList<String>(java.util.Arrays.asList("processname", "十一步审批链", "description", "d",
				"type", "1", "departementid", "1", "fixworkflow", "0", "approvaltype", "5"));
		for (int i = 1; i <= 11; i++) {
			p.addAll(java.util.Arrays.asList("stepname", "步" + i + "步", "remark", "r", "userid", "1"));
		}
		post("/system/flow/addAction.do", p.toArray(new String[0]));
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='十一步审批链'");
		try {
			String page = post("/system/flow/getDetailAction.do", "processTemplateId", chain, "type", "1");
			assertTrue(page, page.indexOf("步2步") > 0 && page.indexOf("步2步") < page.indexOf("步10步"));
		} finally {
			exec("delete from cfg_approval where processtemplateid=?", chain);
			exec("delete from cfg_process where processtemplateid=?", chain);
		}
	}
}
