package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Timesheet statistics (workTimeStatService): hours per project and user from wk_timesheet and its
 * details, within the dates asked for.
 */
public class WorkTimeStatActionTest extends WebTestCase {

	private static final String Q = "&dumpExcel=0&projectname=&projectcode=WT1&departmentid=&containsub=&timesheetexamine=";

	public void testProjectHours() throws Exception {
		addProject(9831, "工时项目", "WT1");
		exec("insert into wk_timesheet(timesheetid, userid, projectid, taskid, submitstate, approvalstate, delflag) values (9831, 1, 9831, 0, 1, 1, 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, timesheetdate, manhour, manovertime, submitstate, approvalstate, delflag) values "
				+ "(9831, 9831, date'2026-03-02', 4, 1, 1, 1, 0), (9832, 9831, date'2026-03-03', 3, 0, 1, 1, 0), (9833, 9831, date'2026-05-04', 8, 0, 1, 1, 0)");
		login();
		String r = get("/report/stdreport/workTimeStatAction.do?method=project&starttime=2026-03-01&endtime=2026-03-31" + Q);
		assertTrue(r, r.startsWith("{'successProperty':true,"));
		assertTrue(r, r.contains("{pjname:'工时项目',pjcode:'WT1',pjdept:'总部',resname:'',rescode:'',deptname:'',stat:'小计',valwork:'7',overwork:'1',totalwork:'8'},"
				+ "{pjname:'',pjcode:'',pjdept:'',resname:'系统管理员',rescode:'admin',deptname:'总部',stat:'已审批',valwork:'7',overwork:'1',totalwork:'8'}"));

		// without a method the statistics end at the error page
		r = get("/report/stdreport/workTimeStatAction.do?starttime=2026-03-01&endtime=2026-03-31" + Q);
		assertTrue(r, r.contains("<div id=\"errorMessage\">"));
	}
}
