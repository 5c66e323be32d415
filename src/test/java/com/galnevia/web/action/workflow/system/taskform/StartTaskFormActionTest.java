package com.galnevia.web.action.workflow.system.taskform;

import com.galnevia.web.action.workflow.OldFlowTestCase;

/**
 * Job "start a flow on an object, task forms included": a task request of a configured type is written and its
 * type's flow started at the chosen step; started from another flow's step (fromType), the request is linked to
 * that step (obj_tasks).
 */
public class StartTaskFormActionTest extends OldFlowTestCase {

	public void testStartFromAStep() throws Exception {
		exec("insert into ts_tstype(tstypeid, tscode, tsname, tsaction, staction, remark, flag) values (930601, 'TS9306', '外协', '', '', '', 0)");
		exec("insert into workprocess(objectid, classid, classname, description, defaultstatid, delflag) values (930601, 930611, '外协', '', 930621, 0)");
		exec("insert into workprocess_stat(objectid, statid, statname, description, flag, delflag) values (930601, 930621, '待处理', '', 1, 0)");
		login();
		int flowid = newFlow("外协");
		int step = addStep(flowid, "受理", "A1");
		route(flowid, 1, 1, step);
		route(flowid, step, 4, 10001);
		handler(flowid, step, 1);
		exec("update cfg_workflow set objecttype=930601 where flowid=?", flowid);
		assertEquals("", post(W + "/workFlowStartAction.do", "check", "1", "status", "0", "flowid", "" + flowid).trim());
		// the new-request form opened from a phase names the type's flow and type
		String form = post("/phase/startPhaseStepAction.do", "tscode", "TS9306", "projectID", "930602", "phaseID", "7");
		assertTrue(form, form.contains("<td id=\"flowid\">" + flowid + "</td>") && form.contains("<td id=\"taskformtype\">外协</td>"));

		String page = post(WS + "/taskform/startTaskFormAction.do", "objecttype", "930601", "flowid", "" + flowid, "taskformcode", "WX-1",
				"taskformname", "外协加工", "projectid", "0", "ustepid", "" + step, "productpm", "1", "zx", "1",
				"fromType", "1", "jyprojectid", "930602", "jystepid", "3");
		assertTrue(page, page.contains("successMessage"));
		String tsid = queryOne("select tsid from ts_baseinfo where tscode='WX-1' and tstype=930611 and tsstat=930621");
		assertEquals("1", queryOne("select count(*) from obj_wfstep where objecttype=930601 and objectid=? and stepid=? and status=1", tsid, step));
		assertEquals("930602,3,1", queryOne("select concat(projectid,',',objectid,',',objecttype) from obj_tasks where tsid=?", tsid));

		// a name with an apostrophe is written as typed
		page = post(WS + "/taskform/startTaskFormAction.do", "objecttype", "930601", "flowid", "" + flowid, "taskformcode", "WX-3",
				"taskformname", "O'Brien外协", "projectid", "0", "ustepid", "" + step, "productpm", "1", "zx", "1");
		assertEquals(page, "O'Brien外协", queryOne("select tsname from ts_baseinfo where tscode='WX-3'"));

		// a type without its workflow configuration is refused before anything is written
		page = post(WS + "/taskform/startTaskFormAction.do", "objecttype", "930699", "flowid", "" + flowid, "taskformcode", "WX-2", "taskformname", "x");
		assertTrue(page, page.contains("没有配置任务单类型,无法新建任务单"));
		assertEquals("0", queryOne("select count(*) from ts_baseinfo where tscode='WX-2'"));
	}
}
