package com.galnevia.web.action.system.workflow;

import com.galnevia.WebTestCase;

/**
 * Object approvals: a two-step chain started on a change, approved step by step until the process ends,
 * the object's workflow list, and the refusal without an object.
 */
public class ObjectApprovalTest extends WebTestCase {

	public void testStartAndApproveAChange() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "变更审批", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5",
				"stepname", "经理", "remark", "r1", "userid", "1", "stepname", "总监", "remark", "r2", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='变更审批'");
		long changeId = 800000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'接口变更',1,0)", changeId);

		String page = post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
				"flowType", "5", "remark", "请审批", "userID", "1", "userID", "1", "systemFileName", "");
		assertTrue(page, page.contains("审批/评审流程已启动"));
		String proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);
		assertEquals("2", queryOne("select stepnum from object_process where processid=?", proc));
		assertEquals("总监", queryOne("select stepname from object_approvalinfo where processid=? and sequencenumber=2", proc));

		post("/system/workflow/approvalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "stepnum", "1",
				"stat", "2", "remark", "同意", "userID", "1");
		assertEquals("2", queryOne("select currentstep from object_process where processid=?", proc));
		post("/system/workflow/approvalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "stepnum", "2",
				"stat", "2", "remark", "同意", "userID", "1");
		assertEquals("6", queryOne("select processstatus from object_process where processid=?", proc));
		assertEquals("2", queryOne("select count(*) from object_processaudit where processid=? and opt='批准'", proc));

		page = post("/system/workflow/execApprovalProcAction.do", "objectID", "0", "typeID", "1", "processID", chain,
				"flowType", "5", "remark", "x", "userID", "1", "systemFileName", "");
		assertTrue(page, page.contains("没有指定关联流程的对象id"));
	}

	/** With the chain's message rule on, the end of an object's approval alerts its initiator (object_process.userid). */
	public void testFinishedApprovalAlertsTheInitiator() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "变更结束通知", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='变更结束通知'");
		long changeId = 700000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'结束通知变更',1,0)", changeId);
		post("/system/msgConfig/addMsgConfigAction.do", "title", chain, "msgScheduleID", "0", "content", "{{流程}}已结束", "isUse", "1",
				"timeTriger", "1", "mailflag", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		try {
			post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
					"flowType", "5", "remark", "请审批", "userID", "1", "systemFileName", "");
			String proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);
			post("/system/workflow/approvalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "stepnum", "1",
					"stat", "2", "remark", "同意", "userID", "0");
			assertEquals("6", queryOne("select processstatus from object_process where processid=?", proc));
			assertEquals("1", queryOne("select relateperson from pj_alert where trigertype=? and objid=?", chain, changeId));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where objid=?)", changeId);
			exec("delete from pj_alert where objid=?", changeId);
			exec("delete from cfg_msgnotifyrole where title=?", chain);
			exec("delete from cfg_msgschedule where title=?", chain);
		}
	}

	/** A running object process is not deleted: the delete reads its status from object_process; once reset (status 0) it is. */
	public void testRunningProcessIsNotDeleted() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "变更删除", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='变更删除'");
		long changeId = 600000 + System.currentTimeMillis() % 100000;
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'删除变更',1,0)", changeId);
		post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
				"flowType", "5", "remark", "请审批", "userID", "1", "systemFileName", "");
		String proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);

		String page = post("/system/workflow/delApprovalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc);
		assertTrue(page, page.contains("流程不允许删除"));
		assertEquals("1", queryOne("select count(*) from object_process where processid=?", proc));

		post("/system/workflow/resetApprovalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "remark", "重置");
		page = post("/system/workflow/delApprovalWorkFlowAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc);
		assertTrue(page, page.contains("流程已删除"));
		assertEquals("0", queryOne("select count(*) from object_process where processid=?", proc));
	}

	public void testWorkflowListOfAnObject() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "项目审批", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='项目审批'");
		post("/system/workflow/execApprovalProcAction.do", "objectID", "77", "typeID", "0", "processID", chain,
				"flowType", "5", "remark", "r", "userID", "1", "systemFileName", "");
		String page = post("/system/workflow/getWorkFlowListAction.do", "objectID", "77", "typeID", "0");
		assertTrue(page, page.contains("项目审批"));
	}
}
