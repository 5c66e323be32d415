package com.galnevia.web.action.workflow;

import com.galnevia.WebTestCase;

/**
 * Old (OSWorkflow) flows for the tests: a flow on projects with two handled steps, defined through the
 * step screens and enabled, and a project to run it on. The flow row itself is written directly, the way
 * WorkFlowInfoService writes it, coded T&lt;flowid&gt; and disabled (the screen's own insert is tested in GetFlowTreesActionTest).
 */
public abstract class OldFlowTestCase extends WebTestCase {

	protected static final String W = "/workflow";

	protected static final String WS = "/workflow/system";

	protected static int nextId(String table, String column, int floor) throws Exception {
		return Math.max(floor, Integer.parseInt(queryOne("select NVL(max(" + column + "),0) from " + table))) + 1;
	}

	/** A disabled flow on projects (objecttype 1) with its Start and Finish steps. */
	protected int newFlow(String name) throws Exception {
		int flowid = nextId("cfg_workflow", "flowid", 900000);
		exec("insert into cfg_workflow (objecttype,flowid,flowcode,flowname,description,departmentid,status,formoption,formurl,\"repeat\",delflag,modifydate,modifyperson)"
				+ " values (1,?,?,?,'',0,0,'','',0,0,sysdate,'1')", flowid, "T" + flowid, name + flowid);
		exec("insert into cfg_wfstep (flowid,stepid,stepcode,stepname,steptype,description,modifydate,modifyperson) values (?,1,'Start','开始',1,'',sysdate,'1')", flowid);
		exec("insert into cfg_wfstep (flowid,stepid,stepcode,stepname,steptype,description,modifydate,modifyperson) values (?,10001,'Finish','结束',2,'',sysdate,'1')", flowid);
		exec("insert into cfg_wfstep_user (flowid,stepid,initusertype,inituserid,inituserflag,lastuserflag,modifydate,modifyperson) values (?,10001,0,0,0,1,sysdate,'1')", flowid);
		return flowid;
	}

	/** Adds an approval step (type 4) through the step screen; returns its step id. */
	protected int addStep(int flowid, String name, String code) throws Exception {
		String page = post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepname", name, "stepcode", code,
				"steptype", "4", "description", name, "indata", "", "viewdata", "", "className", "", "functionName", "");
		assertTrue(page, page.contains("id=\"n\">1<"));
		return Integer.parseInt(queryOne("select max(stepid) from cfg_wfstep where flowid=? and stepid<>10001", flowid));
	}

	/** Unconditional route from one step to the next. */
	protected void route(int flowid, int stepid, int steptype, int next) throws Exception {
		post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + stepid, "steptype", "" + steptype,
				"cho", "SYS_NULL", "onlyone", "" + next, "nexttype", "1");
	}

	/** The step is handled by one named user. */
	protected void handler(int flowid, int stepid, int userid) throws Exception {
		post(W + "/flowStepClAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "" + stepid, "steptype", "4",
				"firperson", "1", "productpm", "" + userid, "properson", "0", "lastperson", "0", "startwfperson", "0");
	}

	/** Start -> 审核 -> 批准 -> Finish, both steps handled by the administrator, enabled. Returns {flowid, step1, step2}. */
	protected int[] enabledFlow() throws Exception {
		int flowid = newFlow("项目审批");
		int s1 = addStep(flowid, "审核", "A1");
		int s2 = addStep(flowid, "批准", "A2");
		route(flowid, 1, 1, s1);
		route(flowid, s1, 4, s2);
		route(flowid, s2, 4, 10001);
		handler(flowid, s1, 1);
		handler(flowid, s2, 1);
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		assertEquals("1", queryOne("select status from cfg_workflow where flowid=?", flowid));
		return new int[] { flowid, s1, s2 };
	}

	/** Start -> 分支 (a split, step 2) -> 会签甲 and 会签乙 side by side -> Finish, enabled. Returns {flowid, 会签甲, 会签乙}. */
	protected int[] splitFlow(String name) throws Exception {
		int flowid = newFlow(name);
		post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepname", "分支", "stepcode", "S1", "steptype", "9",
				"description", "分支", "indata", "", "viewdata", "", "className", "", "functionName", "");
		int p1 = addStep(flowid, "会签甲", "P1");
		int p2 = addStep(flowid, "会签乙", "P2");
		route(flowid, 1, 1, 2);
		post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "2", "steptype", "9", "cho", "SYS_NULL",
				"many", "" + p1, "many", "" + p2, "nexttype", "2");
		route(flowid, p1, 4, 10001);
		route(flowid, p2, 4, 10001);
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		return new int[] { flowid, p1, p2 };
	}

	/** Start -> 分支 (a split, step 2) -> 会签甲 and 会签乙 side by side -> 汇合 (a join) -> Finish, not yet enabled. Returns {flowid, 会签甲, 会签乙, 汇合}. */
	protected int[] joinFlow(String name) throws Exception {
		int flowid = newFlow(name);
		post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepname", "分支", "stepcode", "S1", "steptype", "9",
				"description", "分支", "indata", "", "viewdata", "", "className", "", "functionName", "");
		int p1 = addStep(flowid, "会签甲", "P1");
		int p2 = addStep(flowid, "会签乙", "P2");
		post(W + "/flowStepInfoAction.do", "flowid", "" + flowid, "objecttype", "1", "stepname", "汇合", "stepcode", "J1", "steptype", "10",
				"description", "汇合", "indata", "", "viewdata", "", "className", "", "functionName", "");
		int join = Integer.parseInt(queryOne("select stepid from cfg_wfstep where flowid=? and stepcode='J1'", flowid));
		route(flowid, 1, 1, 2);
		post(W + "/flowStepDownAction.do", "flowid", "" + flowid, "objecttype", "1", "stepid", "2", "steptype", "9", "cho", "SYS_NULL",
				"many", "" + p1, "many", "" + p2, "nexttype", "2");
		route(flowid, p1, 4, join);
		route(flowid, p2, 4, join);
		route(flowid, join, 10, 10001);
		return new int[] { flowid, p1, p2, join };
	}

	protected int newProject(String name) throws Exception {
		int id = nextId("pj_baseinfo", "projectid", 800000);
		exec("insert into pj_baseinfo (projectid,projectname,type,delflag) values (?,?,1,0)", id, name + id);
		return id;
	}

	/** Starts the flow on the project; returns the instance id (obj_workflow.wfid). */
	protected int start(int flowid, int projectid) throws Exception {
		String page = post(WS + "/startWorkFlowAction.do", "flowid", "" + flowid, "objectID", "" + projectid, "objecttype", "1");
		assertTrue(page, page.contains("id=\"hrefURL\""));
		return Integer.parseInt(queryOne("select wfid from obj_workflow where flowid=? and objectid=? and objecttype=1", flowid, projectid));
	}
}
