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

	/** A change's approval forced to a refusal (status 5) leaves its approver's pending approvals (summary dispose), as a forced approval does. */
	public void testForcedRefusalLeavesTheApproversPendingList() throws Exception {
		login();
		String chain = newChain("强制拒绝审批");
		long changeId = 870000 + System.currentTimeMillis() % 10000;
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'强制拒绝变更',1,0)", changeId);
		String before = get("/mywork/getSummaryAction.do").replaceAll("(?s).*<th>dispose</th><td>(\\d+)<.*", "$1");
		String proc = null;
		try {
			post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
					"flowType", "5", "remark", "请审批", "userID", "1", "systemFileName", "");
			proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);
			String pending = "<th>dispose</th><td>" + (Integer.parseInt(before) + 1) + "</td>";
			assertTrue(get("/mywork/getSummaryAction.do").contains(pending));
			post("/system/workflow/forceApprovalWorkFlowAction.do", "pjprocessid", proc, "objectID", "" + changeId, "typeID", "1",
					"remark", "强制拒绝", "stat", "5");
			assertEquals("5", queryOne("select processstatus from object_process where processid=?", proc));
			String page = get("/mywork/getSummaryAction.do");
			assertTrue(page, page.contains("<th>dispose</th><td>" + before + "</td>"));
		} finally {
			dropApproval(proc, changeId, chain);
		}
	}

	/**
	 * While a change's approval runs, the approval dialog is offered the approver of the next step (chosen at the start, so
	 * not fixed when the chain's step names nobody) and none after the last step, and it shows the process's history.
	 */
	public void testNextApproverAndHistory() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "下一步审批", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1", "stepname", "总监", "remark", "r2", "userid", "0");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='下一步审批'");
		String other = offlineUser("next");
		long changeId = Long.parseLong(queryOne("select nvl(max(changeid),0)+1000 from pj_change"));
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'下一步变更',1,0)", changeId);
		String proc = null;
		try {
			post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
					"flowType", "5", "remark", "请审批", "userID", "1", "userID", other, "systemFileName", "");
			proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);
			String a = "/system/workflow/getNextApprovalUserIDAction.do";
			String page = post(a, "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "stepnum", "1", "stat", "2");
			assertTrue(page, page.contains("<td id=\"userID\">" + other + "</td>") && page.contains("<td id=\"userName\">接手人</td>")
					&& page.contains("<td id=\"hasNext\">true</td>") && page.contains("<td id=\"fixPerson\">false</td>"));
			page = post(a, "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc, "stepnum", "2", "stat", "2");
			assertTrue(page, page.contains("<td id=\"hasNext\">false</td>"));
			page = post("/system/workflow/getProjectWorkFlowInfoAction.do", "objectID", "" + changeId, "typeID", "1", "pjprocessid", proc);
			assertTrue(page, page.contains("<th>oper</th><td>发起</td>") && page.contains("<th>remark</th><td>请审批</td>"));
		} finally {
			dropApproval(proc, changeId, chain);
		}
	}

	/** Withdrawing a project's status (撤销项目状态) through the workflow route clears its forecast. */
	public void testCancelProjectStatusClearsTheForecast() throws Exception {
		login();
		String pid = String.valueOf(com.galnevia.web.action.wbs.ProjectTestCase.newProject("流程撤销预测"));
		post("/wbs/setProjectStatusAction.do", "projectID", pid, "status", "2", "relateFlow", "1");
		post("/system/workflow/cancelProjectStatusAction.do", "objectID", pid, "typeID", "0");
		assertEquals("0", queryOne("select forecaststatus from pj_baseinfo where projectid=?", pid));
	}

	/** With the chain's message rule on, the end of an object's approval alerts its initiator (object_process.userid). */
	public void testFinishedApprovalAlertsTheInitiator() throws Exception {
		login();
		String chain = newChain("变更结束通知");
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
		String chain = newChain("变更删除");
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

	/**
	 * The 66 alert goes to whom the step now belongs: the approver handed step 2 while step 1 is approved, and the
	 * approver given step 1 when a refused process is started again (the approver stored before either change was told).
	 */
	public void testAlertGoesToTheApproverNowOnTheStep() throws Exception {
		login();
		post("/system/flow/addAction.do", "processname", "换人审批", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1", "stepname", "总监", "remark", "r2", "userid", "1");
		String chain = queryOne("select max(processtemplateid) from cfg_process where processname='换人审批'");
		String other = offlineUser("hand");
		String handed = com.galnevia.web.action.wbs.change.ChangeActionTest.save("1", "换人变更", "1");
		String restarted = com.galnevia.web.action.wbs.change.ChangeActionTest.save("1", "重启变更", "1");
		boolean had = alertRule66();
		try {
			for (String c : new String[] { handed, restarted })
				post("/system/workflow/execApprovalProcAction.do", "objectID", c, "typeID", "1", "processID", chain,
						"flowType", "5", "remark", "请审批", "userID", "1", "userID", "1", "systemFileName", "");
			String proc = queryOne("select processid from object_process where objectid=? and typeid=1", handed);
			post("/system/workflow/approvalWorkFlowAction.do", "objectID", handed, "typeID", "1", "pjprocessid", proc, "stepnum", "1",
					"stat", "2", "remark", "交给下一位", "userID", other);
			proc = queryOne("select processid from object_process where objectid=? and typeid=1", restarted);
			post("/system/workflow/approvalWorkFlowAction.do", "objectID", restarted, "typeID", "1", "pjprocessid", proc, "stepnum", "1",
					"stat", "3", "remark", "拒绝", "userID", "0");
			post("/system/workflow/restartApprovalProcAction.do", "objectID", restarted, "typeID", "1", "pjprocessid", proc, "flowType", "5",
					"remark", "重新发起", "userID", other, "userID", "1");
			for (String c : new String[] { handed, restarted })
				assertEquals(c, "1", queryOne("select count(*) from pj_alert where trigertype=66 and objtype=11 and objid=? and relateperson=?", c, other));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=66 and objtype=11 and objid in (?,?))", handed, restarted);
			exec("delete from pj_alert where trigertype=66 and objtype=11 and objid in (?,?)", handed, restarted);
			dropAlertRule66(had);
		}
	}

	/** A change is offered the process types of its own reason, not those of another change's reason. */
	public void testListTakesTheChangesOwnReason() throws Exception {
		login();
		long project = com.galnevia.web.action.wbs.ProjectTestCase.newProject("原因变更项目");
		exec("insert into pj_change(changeid,changename,projectid,changereason,changestatus,delflag) values(930993,'甲',?,5,1,0),(930994,'乙',?,1,1,0)", project, project);
		post("/system/flow/insertFlowTypeAction.do", "name", "执行类型", "description", "d", "relatedobject", "1", "executeNumber", "1", "preConditionB1", "1");
		String type = queryOne("select max(type) from cfg_processtype where name='执行类型'");
		post("/system/flow/addAction.do", "processname", "执行类型审批", "description", "d", "type", type, "departementid", "1", "fixworkflow", "0", "approvaltype", "5");
		try {
			assertTrue(post("/system/workflow/selProcessAction.do", "objectID", "930994", "typeID", "1", "procType", "-1").contains("执行类型审批"));
			String page = post("/system/workflow/selProcessAction.do", "objectID", "930993", "typeID", "1", "procType", "-1");
			assertFalse(page, page.contains("执行类型审批"));
		} finally {
			exec("delete from pj_change where changeid in (930993,930994)");
			exec("delete from cfg_process where type=?", type);
			exec("delete from cfg_processtype where type=?", type);
		}
	}

	/** A refused object process is offered again only while its type lists the object's status as a whole id (1 is not 930971). */
	public void testRestartNeedsTheStatusListed() throws Exception {
		login();
		String change = com.galnevia.web.action.wbs.change.ChangeActionTest.save("1", "重启状态变更", "1");
		exec("insert into cfg_processtype(type,name,relatedobject,preconditionb,executenumber) values(930991,'变更',1,'930971;2',1)");
		exec("insert into cfg_process(processtemplateid,processname,type,approvaltype,delflag) values(930992,'变更',930991,5,0)");
		exec("insert into object_process(processid,objectid,typeid,processtemplateid,processstatus,currentstep,stepnum) values(930992,?,1,930992,3,1,1)", change);
		try {
			String page = post("/system/workflow/restartGetApprovalProcInfoAction.do", "objectID", change, "typeID", "1", "pjprocessid", "930992");
			assertTrue(page, page.contains("状态已经发生了改变"));
		} finally {
			exec("delete from object_process where processid=930992");
			exec("delete from cfg_process where processtemplateid=930992");
			exec("delete from cfg_processtype where type=930991");
		}
	}

	/** A user made through the user form, offline (the unlicensed limit), to hand approval steps to; returns its id. */
	public static String offlineUser(String prefix) throws Exception {
		String login = prefix + System.currentTimeMillis() % 100000;
		post("/org/addUserInfoAction.do", "userID", "0", "userName", "接手人", "userFrom", "1", "offlineusr", "1", "loginName", login,
				"password", login, "employeeCode", login, "attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		return queryOne("select userid from org_userinfo where loginname=?", login);
	}

	/** Switches on the approval-step message rule (66) through its screen unless it is on; returns whether it was. */
	public static boolean alertRule66() throws Exception {
		boolean had = queryOne("select max(title) from cfg_msgschedule where title='66' and isuse=1") != null;
		if (!had)
			post("/system/msgConfig/addMsgConfigAction.do", "title", "66", "msgScheduleID", "0", "content", "{{流程}}待审", "isUse", "1",
					"timeTriger", "1", "mailflag", "1", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0");
		return had;
	}

	public static void dropAlertRule66(boolean had) throws Exception {
		if (!had) {
			exec("delete from cfg_msgnotifyrole where title='66'");
			exec("delete from cfg_msgschedule where title='66'");
		}
	}

	/** A process without approval has no object process to finish: another object's pending process of the same id stays open. */
	public void testProcessWithoutApprovalLeavesAnotherObjectsProcessOpen() throws Exception {
		login();
		String top = queryOne("select max(uidvalue) from uidgenerator where uidname in ('pjprocessid','processtemplateid')");
		exec("update uidgenerator set uidvalue=? where uidname in ('pjprocessid','processtemplateid')", top);
		post("/system/flow/addAction.do", "processname", "直接切换", "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "1", "approvaltype", "0");
		String template = queryOne("select max(processtemplateid) from cfg_process where processname='直接切换'");
		long pending = 500000 + System.currentTimeMillis() % 100000;
		post("/system/workflow/execApprovalProcAction.do", "objectID", "" + pending, "typeID", "0", "processID", "2",
				"flowType", "5", "remark", "请审批", "userID", "1", "systemFileName", "");
		assertEquals(template, queryOne("select processid from object_process where objectid=? and typeid=0", pending));

		String page = post("/system/workflow/execProcessAction.do", "objectID", "" + (pending + 1), "typeID", "0", "processID", template, "procType", "1");
		assertTrue(page, page.contains("id=\"relateFlow\">0<"));
		assertEquals("1", queryOne("select count(*) from object_process where objectid=? and typeid=0 and finishdate is null", pending));
	}

	public void testWorkflowListOfAnObject() throws Exception {
		login();
		String chain = newChain("项目审批");
		post("/system/workflow/execApprovalProcAction.do", "objectID", "77", "typeID", "0", "processID", chain,
				"flowType", "5", "remark", "r", "userID", "1", "systemFileName", "");
		String page = post("/system/workflow/getWorkFlowListAction.do", "objectID", "77", "typeID", "0");
		assertTrue(page, page.contains("项目审批"));
	}

	/** An approval started with a form field left empty is started (the empty value made the start fail). */
	public void testStartWithAnEmptyFormField() throws Exception {
		login();
		String chain = newChain("空字段审批");
		long changeId = Long.parseLong(queryOne("select nvl(max(changeid),0)+1000 from pj_change"));
		exec("insert into pj_change(changeid,changename,projectid,delflag) values(?,'空字段变更',1,0)", changeId);
		String proc = null;
		try {
			String page = post("/system/workflow/execApprovalProcAction.do", "objectID", "" + changeId, "typeID", "1", "processID", chain,
					"flowType", "5", "remark", "请审批", "userID", "1", "systemFileName", "", "workflow_form_values", "reason=ok&note=");
			proc = queryOne("select processid from object_process where objectid=? and typeid=1", changeId);
			assertTrue(page, page.contains("审批/评审流程已启动"));
		} finally {
			dropApproval(proc, changeId, chain);
		}
	}

	/** Removes an approval process of a change, the change and the chain it ran on. */
	private static void dropApproval(String proc, long changeId, String chain) throws Exception {
		exec("delete from object_processaudit where processid=?", proc);
		exec("delete from object_approvalinfo where processid=?", proc);
		exec("delete from object_process where processid=?", proc);
		exec("delete from pj_change where changeid=?", changeId);
		exec("delete from cfg_approval where processtemplateid=?", chain);
		exec("delete from cfg_process where processtemplateid=?", chain);
	}

	/** A one-step approval chain for changes, handled by the administrator; returns its template id. */
	private String newChain(String name) throws Exception {
		post("/system/flow/addAction.do", "processname", name, "description", "d", "type", "1", "departementid", "1",
				"fixworkflow", "0", "approvaltype", "5", "stepname", "经理", "remark", "r1", "userid", "1");
		return queryOne("select max(processtemplateid) from cfg_process where processname=?", name);
	}
}
