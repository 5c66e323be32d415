package com.galnevia.web.action.workflow.system;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "start a flow on an object": the instance, the finished start step and the first step waiting for its handler.
 */
public class StartWorkFlowActionTest extends OldFlowTestCase {

	public void testStartOnAProject() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("立项");
		String page = post(WS + "/startWorkFlowAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1");
		assertTrue(page, page.contains("id=\"nextstep\">" + f[1] + "<"));
		assertTrue(page, page.contains("/project/system/flow/appendFlowStepAction.do?flowid="));
		String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=? and status=1 and delflag=0", f[0], projectid);
		assertNotNull(wfid);
		assertEquals("2", queryOne("select status from obj_wfstep where wfid=? and stepid=1", wfid));
		assertEquals("发起流程", queryOne("select oper from obj_wfstep where wfid=? and stepid=1", wfid));
		assertEquals("1", queryOne("select status from obj_wfstep where wfid=? and stepid=?", wfid, f[1]));
		assertEquals("1", queryOne("select userid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]));
		// a flow already running on the object is not started again
		page = post(WS + "/startWorkFlowAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1");
		assertTrue(page, page.contains("已有流程正在执行，不能再次发起流程!"));
	}

	/** The object's flow list opens when a next-step choice (zx) comes without a picked step. */
	public void testFlowListWithoutAPickedStep() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("流程列表");
		start(f[0], projectid);
		String page = post("/system/flow/getWorkFlowsListAction.do", "objecttype", "1", "objectID", "" + projectid, "zx", "1");
		assertEquals(page, 200, status);
		assertTrue(page, page.contains("id=\"flowlist\""));
	}

	/** A task form starts the enabled flow of its task-sheet type; a type with none is refused. */
	public void testTaskFormWithoutAMatchingFlow() throws Exception {
		login();
		String r = post(WS + "/taskform/createTaskFormAction.do", "tscode", "NO_SUCH_TYPE", "objectID", "1");
		assertEquals("该任务单没有匹配的流程!", r.trim());
	}

	/** Starting with the handlers chosen on the start page shows the first step's description, as the plain start does. */
	public void testStartWithChosenHandlersShowsStepDescription() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("选人");
		try {
			String page = post(WS + "/saveProcessPersonAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1",
					"stepsID", "" + f[1], "productpm" + f[1], "1");
			assertTrue(page, page.contains("id=\"description\">审核<"));
		} finally {
			exec("delete from obj_wfstep where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_exp where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_remark where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_workflow where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
		}
	}

	/** Started with chosen handlers on a project whose flow is running, the start is refused and says why. */
	public void testStartWithChosenHandlersOnARunningFlowIsRefused() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("重选");
		try {
			start(f[0], projectid);
			String page = post(WS + "/saveProcessPersonAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1",
					"stepsID", "" + f[1], "productpm" + f[1], "1");
			assertTrue(page, page.contains("已有流程正在执行，不能再次发起流程!"));
		} finally {
			exec("delete from obj_wfstep where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_exp where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_wfstep_remark where objecttype=1 and objectid=?", projectid);
			exec("delete from obj_workflow where objecttype=1 and objectid=?", projectid);
			exec("delete from pj_baseinfo where projectid=?", projectid);
		}
	}

	/** A start with a file attached that cannot go on (no flow chosen) keeps no file record for the object. */
	public void testFailedStartWithAnAttachmentKeepsNoFile() throws Exception {
		login();
		int projectid = newProject("附件未启");
		upload(WS + "/startFlowStepAction.do", "fileTemp[0]", "方案.txt", "text/plain", "方案".getBytes("GBK"),
				"flowid", "", "objectID", "" + projectid, "objecttype", "1", "startremark", "请审批");
		assertEquals("0", queryOne("select count(*) from obj_wfstep_fileinfo where objectid=? and wfid=-2", projectid));
	}

	/** Restarted after a halt with a handler chosen for each step, each step keeps its own, though the halted run left a pending row. */
	public void testRestartKeepsEachChosenHandler() throws Exception {
		login();
		String page = post("/org/addUserInfoAction.do", "userID", "0", "userName", "批准人", "description", "", "userFrom", "1", "offlineusr", "1",
				"loginName", "apr" + System.nanoTime() % 100000, "password", "apr", "employeeCode", "", "email", "", "phoneNumber", "",
				"attachDeptID", "1", "delflag", "0", "workDeptValue", "1", "userRank", "0", "resourceTypeID", "1");
		String approver = page.replaceAll("(?s).*<td id=\"userID\">(\\d+);message=add</td>.*", "$1");
		int[] f = enabledFlow();
		int projectid = newProject("重启");
		int wfid = start(f[0], projectid);
		post(WS + "/stepOverAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "stepid",
				queryOne("select wfstepid from obj_wfstep where wfid=? and stepid=?", wfid, f[1]), "fstepid", "" + f[1], "dotype", "3", "remark", "提交");
		post("/system/flow/getWorkFlowsListAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + wfid, "remark", "终止");
		post("/system/flow/getWorkFlowsListAction.do", "objecttype", "1", "objectID", "" + projectid, "flowid", "" + f[0], "save", "1", "next", "1",
				"ustepid", "" + f[2], "productpm", approver, "ustepid", "" + f[1], "productpm", "1");
		assertEquals(approver, queryOne("select userid from obj_wfstep_exp where objecttype=1 and objectid=? and wfid>? and stepid=?", projectid, wfid, f[2]));
	}

	/** Started with a file attached, the flow page still shows the handler the step to act on, and the file downloads. */
	public void testStartWithAnAttachmentKeepsTheStepToActOn() throws Exception {
		login();
		int[] f = enabledFlow();
		int projectid = newProject("附件");
		upload(WS + "/startFlowStepAction.do", "fileTemp[0]", "立项报告.txt", "text/plain", "报告".getBytes("GBK"),
				"flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1", "startremark", "请审批");
		post(WS + "/saveProcessPersonAction.do", "flowid", "" + f[0], "objectID", "" + projectid, "objecttype", "1",
				"stepsID", "" + f[1], "productpm" + f[1], "1");
		String wfid = queryOne("select wfid from obj_workflow where flowid=? and objectid=?", f[0], projectid);
		assertEquals(wfid, queryOne("select wfid from obj_wfstep_fileinfo where objectid=? and originalfilename='立项报告.txt'", projectid));
		String page = get("/system/flow/appendFlowStepAction.do?flowid=" + wfid + "&objectID=" + projectid + "&objecttype=1&tolist=1");
		assertTrue(page, page.contains("<th>WorkStepDetailVO</th>"));
		// the attached file downloads from where the step stored it
		String url = queryOne("select url from obj_wfstep_fileinfo where objectid=? and originalfilename='立项报告.txt'", projectid);
		assertEquals("报告", get(WS + "/dfileAction.do?fileName=" + java.net.URLEncoder.encode("立项报告.txt", "GBK") + "&filePath="
				+ java.net.URLEncoder.encode(url, "GBK")));
	}
}
