package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "complete a step": the opinion is kept, the next step is offered with its handler, and once the handler
 * is confirmed the step finishes and the next one waits; the last step finishes the flow.
 */
public class StepOverActionTest extends OldFlowTestCase {

	public void testCompleteBothStepsFinishesTheFlow() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("审批");
		int wfid = start(f[0], projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);

		String page = post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "remark", "同意立项");
		assertTrue(page, page.contains("id=\"steplist\""));
		assertTrue(page, page.contains("<th>existUser</th>"));
		assertEquals("同意立项", queryOne("select remark from obj_wfstep_remark where objectid=? and objecttype=1 and wfid=-2", projectid));

		page = post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "save", "1", "next", "1", "productpm", "1",
				"ustepid", "" + f[2], "stepsID", "" + f[2], "productpm" + f[2], "1");
		assertTrue(page, page.contains("id=\"error\"></td>"));
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step1));
		assertEquals("完成", queryOne("select oper from obj_wfstep where wfstepid=?", step1));
		String step2 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=? and status=1", wfid, f[2]);
		assertNotNull(step2);

		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step2, "fstepid", step2, "dotype", "3", "remark", "批准");
		post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step2, "fstepid", step2, "dotype", "3", "save", "1", "noperson", "1");
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step2));
		assertEquals("2", queryOne("select status from obj_workflow where wfid=?", wfid));
	}

	/** One branch of a countersign done while the other is still open: no handler to pick, so the no-handler view follows, not the error page. */
	public void testBranchDoneBeforeTheOtherGoesToTheNoHandlerView() throws Exception {
		login();
		int[] f = joinFlow("会签一支");
		int flowid = f[0], join = f[3];
		post(W + "/flowStepUpAction.do", "flowid", "" + flowid, "stepid", "" + join, "jointype", "0", "joincfg", "1");
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int projectid = newProject("会签一支");
		try {
			int wfid = start(f[0], projectid);
			String s1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
			String page = post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
					"stepid", s1, "fstepid", s1, "dotype", "3", "remark", "同意");
			assertTrue(page, page.contains("id=\"noperson\">1<"));
		} finally {
			for (String t : new String[] { "obj_wfstep", "obj_wfstep_exp", "obj_wfstep_remark", "obj_workflow" })
				exec("delete from " + t + " where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
		}
	}

	/** Files named with a step's opinion are linked to the step; removing one link leaves the other and other steps' links. */
	public void testStepFilesLinkedAndOneRemoved() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("附件");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "remark", "附方案", "flowfiles", "901;;;方案,902;;;方案");
		exec("insert into fileinfo_rel_workflow (fileid,wfid,wfstepid,fieldname) values (901,?,?,'方案')", wfid, Integer.parseInt(step) + 100000);
		assertEquals("901,902", queryOne("select group_concat(fileid order by fileid) from fileinfo_rel_workflow where wfid=? and wfstepid=? and fieldname='方案'", wfid, step));

		assertEquals("1", post(WS + "/deleteFlowFileAction.do", "flowfiles", "901;;;方案", "flowid", "" + wfid, "stepid", step).trim());
		assertEquals("902", queryOne("select group_concat(fileid) from fileinfo_rel_workflow where wfid=? and wfstepid=?", wfid, step));
		assertEquals("1", queryOne("select count(*) from fileinfo_rel_workflow where wfid=? and fileid=901", wfid));
	}

	/** A step's post function SYS_BASE snapshots the project tables its conversion templates name (here pj_suppose, pj_resourcebudget, pj_phase with its milestone trend, pj_baseinfo and tk_baseinfo). */
	public void testBaselineFunctionKeepsTheProjectsAssumptions() throws Exception {
		login();
		int flowid = newFlow("基线");
		int s = addStep(flowid, "审核", "A1");
		route(flowid, 1, 1, s);
		route(flowid, s, 4, 10001);
		handler(flowid, s, 1);
		int temp = nextId("cfg_procconverttemp", "tempconvertid", 0);
		exec("insert into cfg_procconverttemp (tempconvertid,relatedobject,objtablename,objectname) values (?,'1','pj_suppose','项目假设'),(?,'1','pj_resourcebudget','人员预算'),(?,'1','pj_phase','阶段'),(?,'1','pj_baseinfo','项目'),(?,'1','tk_baseinfo','任务')",
				temp, temp + 1, temp + 2, temp + 3, temp + 4);
		post(W + "/flowStepProAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s, "condcode", "SYS_NULL",
				"cho", "SYS_BASE", "baseobject", "" + temp, "baseobject", "" + (temp + 1), "baseobject", "" + (temp + 2), "baseobject", "" + (temp + 3), "baseobject", "" + (temp + 4));
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int projectid = newProject("基线");
		exec("insert into pj_suppose (suposeid,projectid,content,modifydate,modifyperson) values (1,?,'假设',sysdate,1)", projectid);
		exec("insert into pj_resourcebudget (resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,plancost,delflag) values (1,?,1,1,2026,1,40,0)", projectid);
		exec("insert into pj_phase (phaseid,projectid,phasename,phaseorstep,planstartdate,delflag) values (?,?,'验收',3,'2026-09-01',0)", projectid, projectid);
		exec("update pj_baseinfo set sequencekey=? where projectid=?", "B" + projectid, projectid);
		exec("insert into tk_baseinfo (taskid,projectid,taskname,delflag) values (?,?,'设计',0)", projectid, projectid);
		int wfid = start(flowid, projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, s);

		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "remark", "同意");
		post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "save", "1", "noperson", "1");
		assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step));
		assertEquals("假设", queryOne("select content from pj_suppose_his where projectid=?", projectid));
		assertEquals("40", queryOne("select plancost from pj_resourcebudget_his where projectid=?", projectid));
		assertEquals("验收", queryOne("select phasename from pj_phase_his where projectid=?", projectid));
		assertEquals("设计", queryOne("select taskname from tk_baseinfo_his where projectid=?", projectid));
		assertNotNull(queryOne("select projectver from pj_baseinfo_his where projectid=?", projectid));
		assertEquals("2026-09-01", queryOne("select to_char(forecastdate,'yyyy-mm-dd') from pj_milestonetrend where projectid=?", projectid));
	}

	/** A role step of a project's flow is not offered to a holder of that role on the contract that has the project's id. */
	public void testContractRoleOfAnotherObjectIsNotOffered() throws Exception {
		login();
		int flowid = newFlow("合同角色");
		int s1 = addStep(flowid, "提交", "C1");
		int s2 = addStep(flowid, "合同审核", "C2");
		route(flowid, 1, 1, s1);
		route(flowid, s1, 4, s2);
		route(flowid, s2, 4, 10001);
		int role = nextId("org_role", "roleid", 930800);
		exec("insert into org_role(roleid,rolename,roletypeid,namedrole,systemrole,delflag) values (?,'合同管理员',7,0,0,0)", role);
		post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s2, "steptype", "4",
				"firperson", "2", "productpm", "" + role, "properson", "0", "lastperson", "0", "startwfperson", "0");
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int projectid = newProject("合同角色");
		exec("insert into fin_contractaccess(contractid,roleid,userid) values (?,?,1)", projectid, role);
		int wfid = start(flowid, projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, s1);

		String page = post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "remark", "提交");
		assertTrue(page, page.contains("没有匹配的角色用户"));
		assertFalse(page, page.contains("(合同管理员)"));
	}

	/** A step approved from its custom form moves the flow on to the next step. */
	public void testCustomFormApprovesTheStep() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("表单");
		try {
			int wfid = start(f[0], projectid);
			String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
			String page = post(WS + "/customFormSubmitAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
					"stepid", step1, "processType", "1");
			assertTrue(page, page.contains("parentRef('/project/system/flow/appendWorkFlowAction.do?flowid=" + wfid + "&stepid=" + step1));
			assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", step1));
			assertNotNull(queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=? and status=1", wfid, f[2]));
		} finally {
			exec("delete from obj_wfstep where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_exp where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_remark where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_workflow where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
		}
	}

	/** Sent back by the reviewer, the submit step is offered again to its submitter, not to the reviewer picked for the next step. */
	public void testRefusedStepGoesBackToItsSubmitter() throws Exception {
		login();
		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "审核人", "description", "", "userFrom", "1", "offlineusr", "1",
				"loginName", "rev" + System.nanoTime() % 100000, "password", "rev", "employeeCode", "", "email", "", "phoneNumber", "",
				"attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		String reviewer = page.replaceAll("(?s).*<td id=\"userID\">(\\d+);message=add</td>.*", "$1");
		int flowid = newFlow("退回");
		int s1 = addStep(flowid, "提交", "R1");
		int s2 = addStep(flowid, "审核", "R2");
		route(flowid, 1, 1, s1);
		route(flowid, s1, 4, s2);
		post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + s2, "steptype", "4", "cho", "SYS_REFUSE", "onlyone", "" + s1, "nexttype", "1");
		handler(flowid, s1, 1);
		handler(flowid, s2, Integer.parseInt(reviewer));
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		int projectid = newProject("退回");
		int wfid = start(flowid, projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, s1);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", "" + s1, "dotype", "3", "remark", "提交");
		post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", "" + s1, "dotype", "3", "save", "1", "next", "1", "productpm", reviewer,
				"ustepid", "" + s2, "stepsID", "" + s2, "productpm" + s2, reviewer);
		String step2 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=? and status=1", wfid, s2);

		page = post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step2, "fstepid", "" + s2, "dotype", "2", "remark", "退回");
		assertTrue(page, page.contains("<th>existUser</th><td>"));
		assertTrue(page, page.replaceAll("(?s).*<th>existUser</th>", "").contains("<th>id</th><td>1</td>"));
	}

	/** A parallel instance still open when the step moves on is closed with a remark row of its own. */
	public void testAbortedParallelStepGetsItsRemark() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("并行");
		int wfid = start(f[0], projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		exec("insert into obj_wfstep(objecttype,objectid,wfid,wfstepid,stepid,stepname,steptype,status,userid,startdate,modifydate,modifyperson,refwfstepid)"
				+ " values (1,?,?,-77,?,'审核',4,1,'1',sysdate,sysdate,1,0)", projectid, wfid, f[1]);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "remark", "同意");
		post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "save", "1", "next", "1", "productpm", "1",
				"ustepid", "" + f[2], "stepsID", "" + f[2], "productpm" + f[2], "1");
		assertEquals("并行步骤中止", queryOne("select oper from obj_wfstep where wfid=? and wfstepid=-77", wfid));
		assertEquals("并行步骤中止", queryOne("select remark from obj_wfstep_remark where wfid=? and wfstepid=-77", wfid));
	}

	/**
	 * The handlers of two split branches submit at the same time; one cancels on the handler page (reback). The
	 * other's opinion, given meanwhile, is kept with her step when she confirms.
	 */
	public void testCancelledSubmissionKeepsTheOtherBranchsOpinion() throws Exception {
		exec("insert into org_userinfo(userid,username,loginname,password,employeecode,attachdepartmentid,delflag,offlineusr,isinside,virtualres,pwdlastdate)"
				+ " values(93190,'乙人','yi93190',?,'YI93190',1,0,0,0,0,sysdate)", com.galnevia.business.utils.Base64Encode.encode("yi93190"));
		int projectid = newProject("会签撤销");
		try {
			login();
			int[] f = splitFlow("会签撤销");
			int flowid = f[0], p1 = f[1], p2 = f[2];
			int wfid = start(flowid, projectid);
			String s1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, p1);
			String s2 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, p2);
			java.net.CookieManager admin = cookies;
			setUp();
			assertEquals("success", post("/loginAction.do", "loginName", "yi93190", "password", "yi93190").trim());
			post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", s2, "fstepid", s2, "dotype", "3", "remark", "乙意见");
			java.net.CookieHandler.setDefault(admin);
			post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", s1, "fstepid", s1, "dotype", "3", "remark", "甲意见");
			post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", s1, "fstepid", s1, "dotype", "3", "reback", "1");
			java.net.CookieHandler.setDefault(cookies);
			post(WS + "/processPersonAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid", s2, "fstepid", s2, "dotype", "3", "save", "1", "noperson", "1");
			assertEquals("2", queryOne("select status from obj_wfstep where wfstepid=?", s2));
			assertEquals("乙意见", queryOne("select remark from obj_wfstep_remark where wfid=? and wfstepid=?", wfid, s2));
			assertNull(queryOne("select remark from obj_wfstep_remark where objectid=? and wfid=-2", projectid));
		} finally {
			for (String t : new String[] { "obj_wfstep", "obj_wfstep_exp", "obj_wfstep_remark", "obj_workflow" })
				exec("delete from " + t + " where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
			exec("delete from org_userinfo where userid=93190");
		}
	}

	/**
	 * Going back from the next-step page drops the opinion just given and the step's "file1" files (their rows, through
	 * "delete from fileinfo_workflow a where exists ...", which the translator rewrites, and the file on disk); the step stays open.
	 */
	public void testBackFromNextStepDropsTheOpinionAndItsFiles() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("返回");
		int wfid = start(f[0], projectid);
		String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		String r = upload("/document/attachments/objectAttachmentsUploadAction.do?method=uploader&fileid=1&type=4", "draft.txt", "draft".getBytes());
		String file = r.replaceAll(".*'id':'(\\d+)'.*", "$1").trim();
		java.io.File onDisk = new java.io.File(queryOne("select filepath from fileinfo_workflow where fileid=?", file).replace('\\', '/'));
		assertTrue(onDisk.exists());
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step, "fstepid", step, "dotype", "3", "remark", "草稿意见", "flowfiles", file + ";;;file1");
		assertEquals("草稿意见", queryOne("select remark from obj_wfstep_remark where objectid=? and objecttype=1 and wfid=-2", projectid));
		assertEquals(file, queryOne("select fileid from fileinfo_rel_workflow where wfid=? and wfstepid=? and fieldname='file1'", wfid, step));
		String page = post(WS + "/appendNextStepAction.do", "objecttype", "1", "objectID", "" + projectid, "flowInsID", "" + wfid,
				"nextstepid", step, "fstepid", step);
		assertTrue(page, page.contains("id=\"flowInsID\">" + wfid + "<"));
		assertNull(queryOne("select remark from obj_wfstep_remark where objectid=? and objecttype=1 and wfid=-2", projectid));
		assertEquals("1", queryOne("select status from obj_wfstep where wfstepid=?", step));
		assertNull(queryOne("select fileid from fileinfo_rel_workflow where wfid=? and wfstepid=?", wfid, step));
		assertNull(queryOne("select fileid from fileinfo_workflow where fileid=?", file));
		assertFalse(onDisk.exists());
	}

	public void testRemarkWithQuoteIsKept() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("审批引号");
		int wfid = start(f[0], projectid);
		String step1 = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid,
				"stepid", step1, "fstepid", step1, "dotype", "3", "remark", "It's approved 同意's");
		assertEquals("It's approved 同意's", queryOne("select remark from obj_wfstep_remark where objectid=? and objecttype=1 and wfid=-2", projectid));
	}

	/** A step's post function SYS_STAT on a problem tells the problem's new status in its status-change alert (57). */
	public void testStatusFunctionAlertsTheNewStatus() throws Exception {
		login();
		String[] stat = new String[2];
		for (int i = 0; i < 2; i++) {
			post("/system/workflow/addStatusAction.do", "name", i == 0 ? "待处理" : "已解决", "description", "d", "statid", "-1", "objectid", "91",
					"firperson", "2", "lastperson", "0", "startwfperson", "0");
			stat[i] = queryOne("select max(statid) from workprocess_stat where objectid=91");
		}
		int flowid = newFlow("问题");
		exec("update cfg_workflow set objecttype=91 where flowid=?", flowid);
		int s = addStep(flowid, "解决", "P1");
		route(flowid, 1, 1, s);
		route(flowid, s, 4, 10001);
		handler(flowid, s, 1);
		post(W + "/flowStepProAction.do", "flowid", "" + flowid, "objecttype", "91", "stepid", "" + s, "condcode", "SYS_NULL", "cho", "SYS_STAT", "statuschange", stat[1]);
		post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid);
		int projectid = newProject("问题");
		int problemid = nextId("pj_problem", "problemid", 700000);
		exec("insert into pj_problem (problemid,projectid,problemname,description,status,principalid,delflag) values (?,?,'接口不通','接口不通',?,1,0)", problemid, projectid, stat[0]);
		post("/system/msgConfig/addMsgConfigAction.do", "title", "57", "msgScheduleID", "0", "content", "{{问题状态}}", "isUse", "1", "timeTriger", "1",
				"mailflag", "0", "notifyday", "0", "warpscope", "0", "time1", "0", "time2", "0", "time3", "0", "time4", "0", "notifyRole1", "2");
		try {
			post(WS + "/startWorkFlowAction.do", "flowid", "" + flowid, "objectID", "" + problemid, "objecttype", "91");
			String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=? and objecttype=91", flowid, problemid);
			String step = queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, s);
			post(WS + "/stepOverAction.do", "objecttype", "91", "objectID", "" + problemid, "flowid", wfid, "stepid", step, "fstepid", step, "dotype", "3", "remark", "已处理");
			post(WS + "/processPersonAction.do", "objecttype", "91", "objectID", "" + problemid, "flowid", wfid, "stepid", step, "fstepid", step, "dotype", "3", "save", "1", "noperson", "1");
			assertEquals(stat[1], queryOne("select status from pj_problem where problemid=?", problemid));
			assertEquals("已解决", queryOne("select variablevalue from pj_msgvariable where variablename='问题状态' and alertid=(select alertid from pj_alert where trigertype=57 and relatedid=?)", problemid));
		} finally {
			exec("delete from pj_msgvariable where alertid in (select alertid from pj_alert where trigertype=57)");
			exec("delete from pj_alert where trigertype=57");
			exec("delete from cfg_msgnotifyrole where title='57'");
			exec("delete from cfg_msgschedule where title='57'");
		}
	}
}
