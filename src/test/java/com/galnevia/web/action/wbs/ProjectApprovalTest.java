package com.galnevia.web.action.wbs;

/**
 * Project processes: one without approval that switches the project's status, and one approved step by step.
 */
public class ProjectApprovalTest extends ProjectTestCase {

	public void testProcessWithoutApprovalSwitchesTheStatus() throws Exception {
		long id = newProject("启动流程项目");
		String pid = String.valueOf(id);
		String page = get("/system/flow/getTypeListsAction.do?type=1");
		assertTrue(page, page.contains(">typeNameID</th><td>1<") && page.contains(">typeValue</th><td>2;<"));
		page = post("/wbs/selProcessAction.do", "projectID", pid, "procType", "1", "processID", "1");
		assertTrue(page, page.contains("项目启动") && page.contains("启动项目"));

		page = post("/wbs/execProcessAction.do", "projectID", pid, "phaseID", "0", "processID", "1", "procType", "1");
		assertTrue(page, page.contains("id=\"relateFlow\">0<"));
		assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=?", id));
		assertEquals("2", queryOne("select currentstatus from pj_processstatus where projectid=?", id));
	}

	/**
	 * A status renamed on the status screen stays the target of the process types that switch projects to it,
	 * also beside a status whose name differs from it only in letter case.
	 */
	public void testRenamedStatusStaysTheProcessTarget() throws Exception {
		long id = newProject("改名状态项目");
		try {
			post("/system/projectStatusAction.do", "type", "1", "projectSetID", "850106", "projectStatusID", "1", "statusName", "active",
					"ifDefault", "0", "isVisible", "1", "scoreable", "0", "ifWorkflow", "0");
			post("/system/projectStatusAction.do", "type", "1", "projectSetID", "850106", "projectStatusID", "2", "statusName", "Active",
					"ifDefault", "1", "isVisible", "1", "scoreable", "0", "ifWorkflow", "0");
			assertTrue(get("/system/flow/getTypeListsAction.do?type=1").contains(">retNames</th><td>Active;<"));
			post("/wbs/execProcessAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", "1", "procType", "1");
			assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=?", id));
		} finally {
			exec("update cfg_projectstatus set statusname='未开始' where projectstatusid=1");
			exec("update org_functioncomponent set componentname='未开始' where componentid=41501");
			exec("update cfg_projectstatus set statusname='执行中' where projectstatusid=2");
			exec("update cfg_procconvert set objectname='执行中' where convertid=1");
			exec("update org_functioncomponent set componentname='执行中' where componentid=41502");
		}
	}

	/** A process without approval has no process of its own to finish: another project's pending process stays open. */
	public void testProcessWithoutApprovalLeavesAnotherProjectsProcessOpen() throws Exception {
		long other = newProject("暂停待批项目");
		long id = newProject("直接启动项目");
		long template = newId("processtemplateid");
		exec("insert into cfg_process(processtemplateid,processname,type,description,approvaltype,departmentid,fixworkflow,delflag)"
				+ " values(?,'直接启动',1,'启动项目',0,1,'1',0)", template);
		exec("insert into pj_process(processid,projectid,processtemplateid,processstatus,currentstep,stepnum) values(?,?,2,1,1,2)", template, other);
		try {
			String page = post("/wbs/execProcessAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID",
					String.valueOf(template), "procType", "1");
			assertTrue(page, page.contains("id=\"relateFlow\">0<"));
			assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=?", id));
			assertEquals("1", queryOne("select count(*) from pj_process where projectid=? and finishdate is null", other));
		} finally {
			exec("delete from pj_process where projectid=?", other);
			exec("delete from cfg_process where processtemplateid=?", template);
		}
	}

	/** A process type given baseline items (生成基准) from the catalogue snapshots, at its end, the project's own rows once each. */
	public void testProcessEndTakesTheBaselineOfItsProject() throws Exception {
		long id = newProject("基准项目");
		long other = newProject("另一基准项目");
		for (long p : new long[] { id, other }) {
			exec("insert into tk_baseinfo(taskid,projectid,taskname,planstartdate,planenddate,planworkload,delflag) values(?,?,'设计','2026-01-05','2026-02-05',80,0)", newId("taskid"), p);
			exec("insert into pj_financebudget(projectid,taskid,paraid,financetypeid,fiscalyear,fiscalnumber,planbudget,delflag) values(?,0,'0',2,2026,1,300,0),(?,0,'1',2,2026,1,900,0)", p, p);
			post("/wbs/backgroud/projectBackgroudAction.do", "projectID", String.valueOf(p), "status", "1", "backgroudId", "0", "customerInfo", "省电力公司");
		}
		String items = "";
		for (String t : new String[] { "pj_baseinfo", "tk_baseinfo", "pj_financebudget", "pj_financebudget_1", "pj_backgroud" }) {
			items += queryOne("select tempconvertid from cfg_procconverttemp where relatedobject='1' and typename='0' and objtablename=?", t) + ";";
		}
		post("/system/flow/insertFlowTypeAction.do", "name", "基准流程", "description", "d", "relatedobject", "1", "executeNumber", "0",
				"key", "0001", "typeNameID", "0", "typeValue", items);
		String type = queryOne("select max(type) from cfg_processtype where name='基准流程'");
		post("/system/flow/addAction.do", "processname", "基准流程", "description", "d", "type", type, "departementid", "1", "fixworkflow", "1", "approvaltype", "0");
		String template = queryOne("select max(processtemplateid) from cfg_process where processname='基准流程'");
		try {
			String page = post("/wbs/execProcessAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", template, "procType", type);
			assertTrue(page, page.contains("id=\"relateFlow\">0<"));
			String his = "select projectid p, projectver v from pj_baseinfo_his union all select projectid, taskver from tk_baseinfo_his"
					+ " union all select projectid, projectver from pj_financebudget_his union all select projectid, projectver from pj_backgroud_his";
			assertEquals("5 1", queryOne("select count(*) || ' ' || count(distinct v) from (" + his + ") h where p=?", id));
			assertEquals("2", queryOne("select count(*) from pj_financebudget_his where projectid=? and paraid in ('0','1')", id));
			assertEquals("0", queryOne("select count(*) from (" + his + ") h where p=?", other));
		} finally {
			exec("delete from cfg_process where processtemplateid=?", template);
			exec("delete from cfg_procconvert where type=?", type);
			exec("delete from cfg_processtype where type=?", type);
		}
	}

	public void testApprovalRunsStepByStep() throws Exception {
		long id = newProject("审批流程项目");
		String pid = String.valueOf(id);
		String page = post("/wbs/execApprovalProcAction.do", "projectID", pid, "phaseID", "0", "processID", "2", "flowType", "5",
				"remark", "客户要求暂停", "userID", "1", "userID", "1", "pjType", "1");
		assertTrue(page, page.contains("审批/评审流程已启动"));
		String proc = queryOne("select processid from pj_process where projectid=?", id);
		assertEquals("2", queryOne("select count(*) from pj_approvalinfo where processid=? and status=1", proc));
		// the approver of the step after the current one, none after the last
		page = post("/wbs/getNextApprovalUserIDAction.do", "projectID", pid, "phaseID", "0", "pjprocessid", proc, "stepnum", "1");
		assertTrue(page, page.contains("id=\"hasNext\">true<") && page.contains("id=\"userID\">1<"));
		page = post("/wbs/getNextApprovalUserIDAction.do", "projectID", pid, "phaseID", "0", "pjprocessid", proc, "stepnum", "2");
		assertTrue(page, page.contains("id=\"hasNext\">false<"));

		post("/wbs/approvalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "stepnum", "1",
				"stat", "2", "remark", "同意", "userID", "0");
		assertEquals("2", queryOne("select currentstep from pj_process where processid=?", proc));
		post("/wbs/approvalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "stepnum", "2",
				"stat", "2", "remark", "同意", "userID", "0");
		assertEquals("6", queryOne("select processstatus from pj_process where processid=?", proc));
		// the process's page without its contract id shows the error page
		page = post("/wbs/getProjectWorkFlowInfoAction.do", "projectID", pid, "phaseID", "0", "pjprocessid", proc);
		assertTrue(page, page.contains("errorMessage\">"));
		assertEquals("2", queryOne("select count(*) from pj_processaudit where processid=? and opt='批准'", proc));
	}

	/** A process under way cannot be deleted; reset, it goes back to its first step and then can, with its approval rows. */
	public void testResetThenDeleteAProcess() throws Exception {
		String pid = String.valueOf(newProject("重置删除流程项目"));
		post("/wbs/execApprovalProcAction.do", "projectID", pid, "phaseID", "0", "processID", "2", "flowType", "5",
				"remark", "请审批", "userID", "1", "userID", "1", "pjType", "1");
		String proc = queryOne("select processid from pj_process where projectid=?", pid);
		post("/wbs/approvalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "stepnum", "1",
				"stat", "2", "remark", "同意", "userID", "0");
		String page = post("/wbs/delApprovalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc);
		assertTrue(page, page.contains("流程不允许删除"));
		assertEquals("1", queryOne("select count(*) from pj_process where processid=?", proc));

		page = post("/wbs/resetApprovalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "remark", "重来");
		assertTrue(page, page.contains("<td id=\"reset\">true</td>"));
		assertEquals("0/1", queryOne("select processstatus||'/'||currentstep from pj_process where processid=?", proc));
		page = post("/wbs/delApprovalWorkFlowAction.do", "projectID", pid, "phaseID", "0", "contractID", "0", "pjprocessid", proc);
		assertTrue(page, page.contains("流程已删除"));
		assertEquals("0", queryOne("select (select count(*) from pj_process where processid=?)+(select count(*) from pj_approvalinfo where processid=?) from dual", proc, proc));
	}

	/** The close form started with the process keeps a summary and a material list longer than 200 characters. */
	public void testLongCloseFormTextsAreKept() throws Exception {
		long id = newProject("结项申请项目");
		String summary = new String(new char[60]).replace("\0", "结项总结"), detail = new String(new char[60]).replace("\0", "资料清单");
		String page = post("/wbs/execApprovalProcAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", "2", "flowType", "5",
				"remark", "申请结项", "userID", "1", "userID", "1", "pjType", "1", "applyType", "518", "projecttype", "1",
				"summary", summary, "materialdetail", detail);
		assertTrue(page, page.contains("审批/评审流程已启动"));
		assertEquals(summary + detail, queryOne("select summary || materialdetail from pj_managecloseform where projectid=?", id));
	}

	/**
	 * The 66 alert goes to whom the step now belongs: the approver handed step 2 while step 1 is approved, and the
	 * approver given step 1 when a refused process is started again (the approver stored before either change was told).
	 */
	public void testAlertGoesToTheApproverNowOnTheStep() throws Exception {
		String other = com.galnevia.web.action.system.workflow.ObjectApprovalTest.offlineUser("pjhand");
		String handed = String.valueOf(newProject("换人审批项目")), restarted = String.valueOf(newProject("重启审批项目"));
		boolean had = com.galnevia.web.action.system.workflow.ObjectApprovalTest.alertRule66();
		try {
			for (String p : new String[] { handed, restarted })
				post("/wbs/execApprovalProcAction.do", "projectID", p, "phaseID", "0", "processID", "2", "flowType", "5",
						"remark", "请审批", "userID", "1", "userID", "1", "pjType", "1");
			String proc = queryOne("select processid from pj_process where projectid=?", handed);
			post("/wbs/approvalWorkFlowAction.do", "projectID", handed, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "stepnum", "1",
					"stat", "2", "remark", "交给下一位", "userID", other);
			proc = queryOne("select processid from pj_process where projectid=?", restarted);
			post("/wbs/approvalWorkFlowAction.do", "projectID", restarted, "phaseID", "0", "contractID", "0", "pjprocessid", proc, "stepnum", "1",
					"stat", "3", "remark", "拒绝", "userID", "0");
			post("/wbs/restartApprovalProcAction.do", "projectID", restarted, "phaseID", "0", "contractID", "0", "pjprocessid", proc,
					"flowType", "5", "remark", "重新发起", "userID", other, "userID", "1", "pjType", "1");
			for (String p : new String[] { handed, restarted })
				assertEquals(p, "1", queryOne("select count(*) from pj_alert where trigertype=66 and projectid=? and relateperson=?", p, other));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=66 and projectid in (?,?))", handed, restarted);
			exec("delete from pj_alert where trigertype=66 and projectid in (?,?)", handed, restarted);
			com.galnevia.web.action.system.workflow.ObjectApprovalTest.dropAlertRule66(had);
		}
	}

	/** The list offers the process types of the project's own type, not those of another project's type. */
	public void testListTakesTheProjectsOwnType() throws Exception {
		long id = newProject("类型项目"), other = newProject("另一类型项目");
		exec("update pj_baseinfo set type=0 where projectid=?", other);
		post("/system/flow/insertFlowTypeAction.do", "name", "立项类型", "description", "d", "relatedobject", "0", "executeNumber", "1", "preConditionB", "1");
		String type = queryOne("select max(type) from cfg_processtype where name='立项类型'");
		post("/system/flow/addAction.do", "processname", "立项类型审批", "description", "d", "type", type, "departementid", "1", "fixworkflow", "0", "approvaltype", "5");
		try {
			String page = post("/wbs/selProcessAction.do", "projectID", String.valueOf(id), "procType", "-1");
			assertTrue(page, page.contains("项目启动") && page.contains("项目暂停") && !page.contains("立项类型审批"));
		} finally {
			exec("update pj_baseinfo set type=1 where projectid=?", other);
			exec("delete from cfg_process where type=?", type);
			exec("delete from cfg_processtype where type=?", type);
		}
	}

	/** The selection page first opens before a process type is chosen: it offers the process types. */
	public void testSelectionOpensBeforeATypeIsChosen() throws Exception {
		String page = post("/wbs/selProcessAction.do", "projectID", String.valueOf(newProject("选择流程项目")));
		assertTrue(page, page.contains("项目启动") && page.contains("项目暂停"));
	}

	/** A refused process is offered again only while its type lists the project's status as a whole id (1 is not 930971). */
	public void testRestartNeedsTheStatusListed() throws Exception {
		long id = newProject("重启状态项目"), template = newId("processtemplateid"), process = newId("pjprocessid");
		exec("insert into cfg_processtype(type,name,relatedobject,preconditionb,executenumber) values(930990,'变更',1,'930971;2',1)");
		exec("insert into cfg_process(processtemplateid,processname,type,approvaltype,delflag) values(?,'变更',930990,5,0)", template);
		exec("insert into pj_process(processid,projectid,processtemplateid,processstatus,currentstep,stepnum) values(?,?,?,3,1,1)", process, id, template);
		try {
			String page = post("/wbs/restartGetApprovalProcInfoAction.do", "projectID", String.valueOf(id), "phaseID", "0", "pjprocessid",
					String.valueOf(process));
			assertTrue(page, page.contains("项目状态已经发生了改变"));
		} finally {
			exec("delete from pj_process where processid=?", process);
			exec("delete from cfg_process where processtemplateid=?", template);
			exec("delete from cfg_processtype where type=930990");
		}
	}

	/** Starting a process clears the process's own attachments (type 7) only, not another object's file of the same id. */
	public void testStartKeepsOtherFilesOfTheSameId() throws Exception {
		long id = newProject("附件流程项目");
		String next = queryOne("select uidvalue+1 from uidgenerator where uidname='pjprocessid'");
		long file = newId("fileinfoid");
		exec("insert into pj_fileinfo(fileinfoid,originalfilename,relateobjecttype,busiobjectid,infoobjectid,parentpath) values(?,'需求.doc',1,?,40201,'文档管理')", file, next);
		String page = post("/wbs/execApprovalProcAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", "2", "flowType", "5",
				"remark", "审批", "userID", "1", "userID", "1", "pjType", "1");
		assertTrue(page, page.contains("审批/评审流程已启动"));
		assertEquals(next, queryOne("select processid from pj_process where projectid=?", id));
		assertEquals("1", queryOne("select count(*) from pj_fileinfo where fileinfoid=?", file));
	}

	/** With the workflow message rule on, a review's alert names its reviewers as the list the code builds (";1"). */
	public void testReviewAlertsItsReviewers() throws Exception {
		long id = newProject("评审消息项目");
		exec("insert into cfg_msgschedule(msgscheduleid,title,isuse,content) select 930980,'66',1,'流程已到达' from dual"
				+ " where not exists(select 1 from cfg_msgschedule where title='66')");
		try {
			String page = post("/wbs/execApprovalProcAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", "2",
					"flowType", "1", "remark", "评审", "userID", "1", "pjType", "1");
			assertTrue(page, page.contains("审批/评审流程已启动"));
			assertEquals(";1", queryOne("select relateperson from pj_alert where projectid=? and trigertype=66", id));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where projectid=?)", id);
			exec("delete from pj_alert where projectid=?", id);
			exec("delete from cfg_msgschedule where msgscheduleid=930980");
		}
	}

	public void testProcessNeedsAnObject() throws Exception {
		String page = post("/wbs/execProcessAction.do", "projectID", "0", "phaseID", "0", "processID", "1", "procType", "1");
		assertTrue(page, page.contains("没有指定关联流程的对象id"));
	}

	/** The statuses a project may move to: the others of its status set. */
	public void testStatusChoices() throws Exception {
		long id = newProject("状态项目");
		exec("insert into cfg_dictionarypara(paraid,paraname,delflag) values(930970,'研发项目',0)");
		exec("insert into cfg_projectstatus(projectstatusid,projectsetid,statusname) values(930971,930970,'立项'),(930972,930970,'结项')");
		try {
			exec("update pj_baseinfo set projectstatusid=930970, currentstatus=930971 where projectid=?", id);
			String page = post("/wbs/getProjectStatusAction.do", "projectID", String.valueOf(id));
			assertTrue(page, page.contains("<td>930972</td>") && !page.contains("<td>930971</td>"));
		} finally {
			exec("delete from cfg_projectstatus where projectsetid=930970");
			exec("delete from cfg_dictionarypara where paraid=930970");
		}
	}

	/** Setting a project's status without a flow confirms it at once. */
	public void testSetStatusConfirmsIt() throws Exception {
		long id = newProject("设状态项目");
		String page = post("/wbs/setProjectStatusAction.do", "projectID", String.valueOf(id), "status", "2", "relateFlow", "0");
		assertTrue(page, page.contains("<td id=\"result\">ok</td>"));
		assertEquals("2", queryOne("select currentstatus from pj_baseinfo where projectid=?", id));
	}
	/** A forecast status withdrawn (撤销项目状态) makes room for the next forecast. */
	public void testCancelledForecastMakesRoomForAnother() throws Exception {
		String pid = String.valueOf(newProject("预测状态项目"));
		post("/wbs/setProjectStatusAction.do", "projectID", pid, "status", "2", "relateFlow", "1");
		String page = post("/wbs/setProjectStatusAction.do", "projectID", pid, "status", "1", "relateFlow", "1");
		assertTrue("a second forecast waits for the first to be withdrawn: " + page, page.contains("已存在预测状态"));
		post("/wbs/cancelProjectStatusAction.do", "projectid", pid, "phaseID", "0");
		page = post("/wbs/setProjectStatusAction.do", "projectID", pid, "status", "1", "relateFlow", "1");
		assertTrue(page, page.contains("id=\"relateFlow\">1<"));
		assertEquals("1", queryOne("select forecaststatus from pj_baseinfo where projectid=?", pid));
	}
	/**
	 * A change process without a change form compares the project's contract (contracttype 0) with its first
	 * baseline of that contract: a profit import under another status first wrote only a contract of type 1.
	 */
	public void testChangeFormTakesTheFirstBaselineOfTheContract() throws Exception {
		long id = newProject("合同变更项目");
		exec("insert into workprocess(objectid,classid,classname,description,defaultstatid,delflag) values(1,930981,'A 集成','',0,0)");
		try {
			importProfit(id, "1000");
			exec("update pj_baseinfo set projectstatusid=930981 where projectid=?", id);
			importProfit(id, "1500");
			String page = post("/wbs/getApprovalProcInfoAction.do", "projectID", String.valueOf(id), "phaseID", "0", "processID", "1");
			assertTrue(page, page.contains("<tr><th>oldcontractincome</th><td>1500.0</td></tr>"));
		} finally {
			exec("delete from workprocess where classid=930981");
		}
	}

	private static void importProfit(long id, String fee) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(out);
		jxl.write.WritableSheet sheet = book.createSheet("服务类", 0);
		String[][] cells = { { "利润分析" }, { "项目号", "项目名称", "税率", "1.合同签约总额" }, { "T" + id, "合同变更项目", "5%", fee } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < cells[r].length; c++) sheet.addCell(new jxl.write.Label(c, r, cells[r][c]));
		book.write();
		book.close();
		String page = upload("/system/tools/importProfitAnalysisAction.do", "file", "profit.xls", "application/vnd.ms-excel", out.toByteArray());
		assertTrue(page, page.contains("<title>success</title>") && !page.contains("errorList"));
	}
}
