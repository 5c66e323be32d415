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
}
