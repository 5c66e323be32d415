package com.galnevia.web.action.report.stdreport;

import com.galnevia.WebTestCase;

/**
 * Missed timesheets (resForgetTimesheetReportService): the week columns of a date range, one for every
 * week the range touches, as the report's rows have them.
 */
public class ResForgetTimesheetReportActionTest extends WebTestCase {

	public void testWeekColumnsCoverTheWholeRange() throws Exception {
		login();
		// Wednesday to the Tuesday two weeks on: three weeks (Monday first, as configured)
		assertEquals("{begin:'2026-03-02,2026-03-09,2026-03-16',end:'2026-03-08,2026-03-15,2026-03-22'}",
				get("/report/stdreport/resForgetTimesheetReportAction.do?starttime=2026-03-04&endtime=2026-03-17&getdatestate=1"));
	}

	/** A user's missed hours per week: the week's standard hours less the submitted ones, overtime shown apart. */
	public void testMissedHoursPerWeek() throws Exception {
		exec("insert into wk_timesheet(timesheetid, projectid, taskid, userid, timestartdate, timeenddate, delflag) values (993101, 1, 993102, 1, date'2026-08-03', date'2026-08-09', 0)");
		exec("insert into wk_timesheetdetail(timesheetdetailid, timesheetid, manhour, manovertime, submitstate, approvalstate, timesheetdate, delflag) "
				+ "values (993103, 993101, 30, 2, 1, 1, date'2026-08-04', 0)");
		try {
			login();
			String r = post("/report/stdreport/resForgetTimesheetReportAction.do", "ressourcename", "系统管理员", "starttime", "2026-08-03", "endtime", "2026-08-16",
					"departmentid", "", "containsub", "", "timesheettype", "0", "weeksize", "2", "dumpExcel", "0");
			assertEquals("{'successProperty':true,'totalProperty':'1',root:[{RESNAME:'系统管理员',RESCODE:'admin',DEPTNAME:'总部',childnum:4},"
					+ "{TIMESHEET:'标准工时',TIMESHEET0:'40',TIMESHEET1:'40'},{TIMESHEET:'有效工时',TIMESHEET0:'30',TIMESHEET1:'0'},"
					+ "{TIMESHEET:'加班工时',TIMESHEET0:'2',TIMESHEET1:'0'},{TIMESHEET:'漏报工时',TIMESHEET0:'10',TIMESHEET1:'40'}]}", r.trim());
		} finally {
			exec("delete from wk_timesheetdetail where timesheetid=993101");
			exec("delete from wk_timesheet where timesheetid=993101");
		}
	}
}
