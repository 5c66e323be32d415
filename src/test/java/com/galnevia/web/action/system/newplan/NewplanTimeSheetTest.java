package com.galnevia.web.action.system.newplan;

import com.galnevia.WebTestCase;

/**
 * Timesheets of the new plan's work items (newPlanTimeSheetService): the people of a work item are
 * those holding role 9 on it and the one it is assigned to, by name; the timesheet page of a plan task carries
 * the task and the reporting window. Every call names the work item (taskId) and its entity (objectID).
 */
public class NewplanTimeSheetTest extends WebTestCase {

	private static final String A = "/system/newplan/newplanTimeSheetAction.do?method=";

	public void testWorkItemResourcesAndTimesheetPage() throws Exception {
		exec("insert into org_userinfo(userid, username, loginname, password, employeecode, attachdepartmentid, delflag, offlineusr, isinside, virtualres, pwdlastdate) "
				+ "values (958141, '报工甲', 'np958141', 'x', 'NP958141', 1, 0, 0, 0, 0, sysdate), (958144, '报工乙', 'np958144', 'x', 'NP958144', 1, 0, 0, 0, 0, sysdate)");
		exec("insert into phaseworkitem_151(id, name, delflag, assignto) values (958141, '高层工作项', 0, 1)");
		exec("insert into phaseworkitem_151_access(id, userid, roleid, accesstype) values (958141, 958141, 9, 1), (958141, 958144, 3, 1)");
		login();
		String r = get(A + "getTaskResources&taskId=958141&objectID=151");
		assertTrue(r, r.startsWith("{\"success\":true,") && r.contains("[{\"userId\":958141,\"userName\":\"报工甲\"},{\"userId\":1,\"userName\":\"系统管理员\"}]"));

		exec("insert into pj_baseinfo(projectid, projectname, projectcode, type, delflag, departmentid, sequencekey, isopitem, parentprojectid, currentstatus) "
				+ "values (958142, '报工项目', 'NP958142', 1, 0, 1, '958142', 0, 0, 1)");
		exec("insert into tk_baseinfo(taskid, taskname, projectid, delflag) values (958143, '报工任务', 958142, 0)");
		r = get(A + "taskTimeSheetPage&wbsObjId=958143&startDate=2026-11-04");
		assertTrue(r, r.contains("<th>TASKNAME</th><td>报工任务</td>") && r.contains("<td id=\"startDate\">2026-11-04</td>"));

		// the total counts approved hours of whole-week sheets only
		exec("insert into wk_timesheet(timesheetid, userid, taskid, timestartdate, timeenddate, delflag) values (958141, 1, 958141, '2026-11-30', '2026-12-06', 0), (958142, 1, 958141, '2026-12-07', '2026-12-09', 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, manovertime, submitstate, approvalstate) values (958141, 958141, 8, 2, 1, 1), (958142, 958141, 5, 0, 1, 0), (958143, 958142, 3, 0, 1, 1)");
		r = get(A + "getTaskTotalTime&taskId=958141&objectID=151");
		assertTrue(r, r.contains("\"data\":{\"totalTime\":10}"));

		// a work item that is not in the entity's table, and a call without the work item
		r = get(A + "getTaskTotalTime&taskId=958149&objectID=151");
		assertTrue(r, r.startsWith("{success: false") && r.contains("高层计划工作项不存在"));
		r = get(A + "getTaskResources&objectID=151");
		assertTrue(r, r.startsWith("{success: false"));
	}

	/** Hours of 1.1 and 0.2 submitted on a plan task's week are told in its message as 1.3 hours (the float sum was 1.3000001); 1.1 is stored as 1.1, not as the float's 1.100000023841858. */
	public void testSubmittedHoursMessage() throws Exception {
		login();
		com.galnevia.web.action.mywork.TimeSheetActionTest.submitHoursAndCheckMessage("/system/newplan/newplanTimeSheetAction.do", "计划报时");
	}
}
